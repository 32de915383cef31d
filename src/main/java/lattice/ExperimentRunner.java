/*
 * Writes lattice sites to semicolon-separated CSV files, appends RMSD lines to a log, and, through
 * its five-argument constructor, runs batches of chain building followed by NordaDor.PairGame.
 * Each batch assigns fields on the shared LayoutConfig before constructing a ChainBuilder, so
 * every run reads whatever settings the preceding assignments left. The exp argument picks the
 * batch: 0 runs once, 1 runs a parameter grid, 2 runs 100 seeds and 3 runs ten seeds with a fixed
 * configuration. Any other exp value runs nothing.
 */
package lattice;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ExperimentRunner{
	 public ExperimentRunner() {}

	 public void writeCsv(String path,String seq,LatticeSite[] sites,String filetype){
	    	
	    	LatticeSite[] sortedSites = sortByIndex(sites);   		
	    	PrintWriter f=null;    			    	
	    	// This name is replaced below. JEU gives the GARN form and any other type gives PDB,
	    	// then simple_PDB_0 treats seq as a directory, so seq "out" and path "a" give
	    	// out/a_simple_PDB_0.csv.
	    	String s=path+"_GARN_"+seq+".csv";
	    	if(filetype.equals("JEU")) {			
				s=path+"_GARN_"+seq+".csv";
	    	}else {
				s=path+"_PDB_"+seq+".csv";
	    	}
	    	if(filetype.equals("simple_PDB_0")) {			
	    		s=seq+"/"+path + "_" + filetype +".csv";	
	    			}	    		
	    	try{
			    f=new PrintWriter(new FileWriter(s));
	    		// After the count line, each line is label;x;y;z;owner;. A label is H for
	    		// vertexCount 0 or J otherwise, followed by the index, and owner is "null" when
	    		// the site has none.
	    		f.print(Integer.toString(sortedSites.length)+";\n");
	    		for(LatticeSite site :sortedSites){
	    			String names="";
	    			if(site.vertexCount==0) {names+="H";}else {names+="J";}
	    			names+=Integer.toString(site.index);
					String con="null";
	    			if(site.owner!=null) {
	                	if(site.owner.vertexCount==0) {con="H";}else {con="J";}	
	                	con+=Integer.toString(site.owner.index);
					}
	                f.print(names+";"+site.position.getX()+";"+site.position.getY()+";"+site.position.getZ()+";"+con+";\n");
	    		}	    		
	    	    f.flush();
	    		f.close();
	    	}catch(NullPointerException e){
	    		System.out.println("Erreur : pointeur null");
	    	}catch(IOException e){
	    		System.out.println("IO error on:"+s);
	    	}   	    	
	    }
	 
	    /**
	     * Slot i gets the site whose index is i, found by scanning all sites. A missing index
	     * leaves null, and of duplicates only the first match is kept.
	     */
	    private static LatticeSite[] sortByIndex(LatticeSite[] sites){
			LatticeSite[] newArray = new LatticeSite[sites.length];
			for(int i=0;i<newArray.length;i++) {
				for(int j=0;j<sites.length;j++) {
					if(sites[j].index==i) {
						newArray[i]=sites[j];
						break;
					}
				}
			}
			return newArray;
		}
	    
	    public void appendRmsdLog(String fileName, double rmsd, String jobId, LatticeSite[] sites) {
	    	
	    	PrintWriter writer = null;
	    	String fileOk = fileName+"_RMSD.csv";
	    	try{
	    		// Append mode adds one jobId;rmsd; line per call and creates the file if it is
	    		// absent.
	    		writer = new PrintWriter(new FileWriter(fileOk, true));
	    		writer.println(jobId + ";" + rmsd + ";");
	    		writer.flush();
	    		writer.close();
	    	}catch(NullPointerException e){
	    		System.out.println("Erreur : pointeur null");
	    	}catch(IOException e){
	    		System.out.println("IO error on:" + fileOk);
	    	}
	    }
	    
	    public ExperimentRunner(String name, String sequence, String structure, LayoutConfig placer, int exp) {
	    	if(exp==0) {
	    		ChainBuilder builder = new ChainBuilder(name, sequence, structure,placer);
	    		RotamerState[] built = builder.buildStructure("");
	    		// The seed is assigned after the chain is built, so only the game sees seed 0.
	    		placer.seed = 0;
		   		new NordaDor.PairGame(name,  placer, built, builder,"",name+"_simple_PDB_0.csv");
		   }else if(exp==1) {
		   	
		   	placer.bonus = 0;
		   	placer.rank = 0;
	   		placer.level = 1;
	   		placer.enabled =1;
	   		placer.mode = 0;
	   		placer.penalty = 0;
	   		
	   		// The grid has 2 variants, 5 potentials, 1 iteration value, 2 tolerances and 16 seeds,
	   		// giving 320 runs.
	   		for(int i=2;i<4;i++) {
	   			placer.variant = i;
	   			for(int j=0;j<5;j++) {
	   				placer.potential = j;
	   				for(int k=0;k<=0;k++) {
	   					placer.maxIterations = k;
	   					placer.limit = -1;
	   					for(int l=0;l<2;l++) {
	   						placer.tolerance = l;
	   						for(int x=0;x<16;x++) {
	   							placer.seed= x;
	   							ChainBuilder builder = new ChainBuilder(name, sequence, structure,placer);
	   							new NordaDor.PairGame(name,  placer, builder.buildStructure(""), builder,"",name+"_simple_PDB_0.csv");
	   						}
	   					}
	   				}
	   			}
	   		}   	
		    }else if(exp==2) {
		   for(int seed=0;seed<100;seed++) {   		
	   			ChainBuilder builder = new ChainBuilder(name, sequence, structure,placer);
	   			RotamerState[] built = builder.buildStructure("");
	   			// The seed is set after buildStructure, so each build runs with the previous
	   			// iteration's seed while the game uses the current one.
	   			placer.seed = seed;
		   		new NordaDor.PairGame(name,  placer, built, builder,"",name+"_simple_PDB_0.csv");
		   }
		   }else if(exp==3) {
				String[] configs = new String[10]; 
				double[] results1 = new double[10]; 
				double[] results2 = new double[10]; 
				placer.variant = 3;
				placer.maxIterations=4;
				placer.level = 0;
				placer.tolerance = 0;
				placer.enabled = 1; 
				placer.potential=1;
				placer.mode = 0;
				for(int i=0;i<10;i++) {   		
									
		   			
		   			ChainBuilder builder = new ChainBuilder(name, sequence, structure,placer);
		   			RotamerState[] built = builder.buildStructure("");
		   			placer.seed = i;
			   		NordaDor.PairGame game = new NordaDor.PairGame(name,  placer, built, builder,"",name+"_simple_PDB_0.csv");
			   		// For seed i, the arrays hold the computed score, the configuration
			   		// description and the game's score field.
			   		double energy = game.computeScore();
			   		results1[i] = energy;
			   		configs[i] = placer.describe();								
			   		results2[i] = game.score;
		   }
		   }
	  }
}
