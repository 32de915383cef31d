package export;

import lattice.ChainBuilder;
import lattice.ExperimentRunner;
import lattice.LayoutConfig;
import lattice.RotamerState;

import javax.vecmath.Point3d;

/**
 * Builds the sites of a structure and writes them to a CSV file.
 */
public final class StructureExporter {

	/**
	 * Dumps the structure with the given name into a CSV file.
	 */
	public StructureExporter(String name,String sequence,String structure,String pdbFile,String saveFileDir,String defName) {
		System.out.print("Construct file for :"+name+" \n");
        
		structureName=name;
		this.sequence=sequence;
		this.structure=structure;
		this.pdbFile=pdbFile;
        
        settings=new LayoutConfig();
		loader=new ChainBuilder(structureName,sequence,structure,settings);
            pieces=loader.buildStructure(pdbFile);
			pieces=loader.initializeElements(settings);
			// This runs last, so the flag and the zeroed value, maxValue and minValue are what
			// writeCsv receives.
			pieces=assignBondIndices(pieces);//find which neighbour is closest to the partner
		
		ExperimentRunner er=new ExperimentRunner();
		// If defName equals the structure name, pdbFile and the tag "simple_PDB_0" are passed;
		// otherwise "0" and "simple_" + defName are passed.
		if(defName.equals(name)) er.writeCsv(name, pdbFile, pieces, "simple_PDB_0");
		else er.writeCsv(name, "0", pieces, "simple_"+defName);
		System.out.println("File created: "+name+"_PDB_0.csv");
	}
	
	/**
	 * For each site with a partner, records the index of the neighbour
	 * position closest to that partner, and resets the site's values.
	 */
	private RotamerState[] assignBondIndices(RotamerState sites[])
	{
		for(RotamerState r_i:sites) {
			int idx=0;
			if(r_i.partner!=null) {
				Point3d origin=new Point3d(r_i.getPosition());
				Point3d parent=new Point3d(r_i.partner.getPosition());
				// 500 is only the starting bound; if no neighbour is closer, idx stays 0.
				double minDist=500;
				// Twelve neighbour positions are tried. The strict < keeps the lowest k on ties,
				// and sites without a partner also get flag 0.
				for(int k=0;k<12;k++) {
					double d=RotamerState.distance(parent, r_i.neighborAt(k,origin));
					if(d<minDist) {
						minDist=d;
						idx=k;
					}
				}
			}
			r_i.flag=idx;
			r_i.value=0d;
			r_i.maxValue=0d;
			r_i.minValue=0d;
		}

			return sites;}
    
    private LayoutConfig settings;
	private ChainBuilder loader;
    private String sequence;
    private String structure;
    private String pdbFile;
    private String structureName;
    private RotamerState[] pieces;
}
