package app.rmsd;

import lattice.LayoutConfig;
import lattice.RotamerState;
import lattice.ChainBuilder;
import alignment.RmsdCalculator;
import viewer.ResultFrame;

import java.util.ArrayList;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/**
 * Calcule les RMSD d'une série de conformères par rapport au premier,
 * puis affiche le tableau des résultats avec les structures colorées.
 */
public final class RmsdChartBuilder {

    private String   label;
    private String   sequence, structure;
    private ChainBuilder[]    loaders;
    private RotamerState[][] atoms;

    /**
     * @param label      préfixe des noms de CSV et du titre affiché
     * @param sequence   séquence de l'ARN
     * @param structure  structure secondaire (parenthèses)
     * @param title      non utilisé
     * @param codes        noms des conformères à comparer (le premier sert de référence)
     */
    public RmsdChartBuilder(String label, String sequence, String structure, String title, ArrayList codes) {
        this.label     = label;
        this.sequence  = sequence;
        this.structure = structure;

        // Charger les coordonnées de chaque conformère
        int nb = codes.size();
        loaders = new ChainBuilder[nb];
        atoms       = new RotamerState[nb][];
        Point3d[][]  points = new Point3d[nb][];

        LayoutConfig l = new LayoutConfig();
        for (int i = 0; i < nb; i++) {
            loaders[i] = new ChainBuilder(label, sequence, structure, l);
            atoms[i]   = loaders[i].buildStructure("");
            atoms[i]   = loaders[i].loadCoordinates((String) codes.get(i));
            points[i]  = new Point3d[atoms[i].length];
            for (int i2 = 0; i2 < atoms[i].length; i2++)
                points[i][i2] = atoms[i][i2].getPosition();
        }

        // Calculer le RMSD de chaque conformère vs le premier (référence)
        // Needs at least one code, since atoms[0] fails on an empty list.
        RotamerState[][]  filteredAtoms = new RotamerState[nb][atoms[0].length];
        // One header row plus one row per conformer, so conformer i goes in row i + 1.
        String[][] rmsdTable = new String[nb + 1][2];
        RmsdCalculator rmsdCalc;
        int i;

        rmsdTable[0][0] = "Nom";
        rmsdTable[0][1] = "RMSD";
        rmsdTable[1][0] = (String) codes.get(0);
        // The reference never goes through RmsdCalculator, so its RMSD is fixed at zero and the
        // loop below starts at 1.
        rmsdTable[1][1] = "0";

        for (i = 0; i < nb; i++) {
            filteredAtoms[i] = atoms[i];
        }
        filteredAtoms[0] = atoms[0];

        Color3f[] filtColor  = new Color3f[nb];
        String[]  colorName  = new String[nb];
        filtColor[0]         = new Color3f(0f, 0f, 0f);
        colorName[0]         = "Noir";

        for (i = 1; i < nb; i++) {
            // The reference is always points[0], filled before this loop, so reassigning atoms[0]
            // below does not change the reference for later conformers.
            rmsdCalc     = new RmsdCalculator(points[0], points[i]);
            atoms[i]  = loaders[i].setCoordinates(rmsdCalc.pointsB);
            atoms[0] = loaders[0].setCoordinates(rmsdCalc.pointsA);
            filteredAtoms[i]   = atoms[i];

            rmsdTable[i + 1][0] = (String) codes.get(i);
            rmsdTable[i + 1][1] = rmsdCalc.rmsd + "";

            // The match is case-sensitive, and other codes are drawn black like the reference.
            if (((String) codes.get(i)).contains("GARN")) {
                // Integer division: i / 5 is 0 for i from 1 to 4, so c stays 0.99, while green
                // uses float division, e.g. i = 2 gives 0.4.
                float c = (float)(0.99 - i / 5);               // dégradé de rose selon l'indice
                filtColor[i] = new Color3f(c, (float) i / 5, c);
                colorName[i] = "Rose";
            } else {
                filtColor[i] = new Color3f(0f, 0f, 0f);
                colorName[i] = "Noir";
            }
        }

        new ResultFrame(filteredAtoms, filtColor, ("GARN - " + label), rmsdTable);
    }
}
