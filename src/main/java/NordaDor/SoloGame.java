package NordaDor;

import lattice.ExperimentRunner;
import lattice.LayoutConfig;
import lattice.LayoutSolver;
import lattice.RotamerState;
import lattice.ChainBuilder;

import alignment.RmsdCalculator;

import viewer.ResultFrame;

import java.util.ArrayList;

import javax.vecmath.Color3f;

/**
 * The SoloGame class represents a game loop with a single opponent.
 */
public final class SoloGame extends LayoutSolver
{
    /**
     * Constructor for SoloGame, which manages the game pool between an RNA loop and a counter-structure.
     * 
     * @param name           Name of the structure, prefix of the files written.
     * @param config         Configuration for the game.
     * @param game_pieces    RNA strands (game_pieces).
     * @param building_chain Structure builder (RNA structure).
     * @param rmsd           Reference file for the RMSD computation (skipped if empty).
     */
    public SoloGame(String name, LayoutConfig config, RotamerState[] game_pieces, ChainBuilder building_chain, String rmsd)
    {
        // Configuration and launch of solo game logic
        this.config = config;
        // Changing the tolerance writes into the caller's config, which the top-level loop reuses
        // across runs.
        this.config.setTolerance(1);
        // This passes 1 where PairGame passes pieces.length.
        launch(game_pieces, config, name, building_chain, 1);

        layout();

        showView("Initialization");

        // Turn limit
        turnLimit = 300 * pieces.length;

        // Do a number of random assignments to balance pairs from the initial structure
        if (config.variant == 1 || config.variant == 2)
        {
            randomSearch();
        }

        // The game ends when enough players have converged (variant 0),
        // when the turn limit is reached, or when the simulation time runs out
        int restart = 0;
        while (mode == 1)
        {
            turn++;
            reset(0);
            // Candidate partners of the first player
            ArrayList standby = new ArrayList();
            standby.add(pieces[0]);
            if (config.enabled == 1)
            {
                for (int i = 0; i < pieces.length; i++)
                {
                    if (pieces[i].vertexCount != pieces[0].vertexCount && pieces[i].owner == pieces[0] && pieces[0].partner != pieces[i])
                    {
                        standby.add(pieces[i]);
                        break;
                    }
                }
            }
            boolean allPlaced = true;
            for (int index = 0; index < config.pieceCount; index++)
            {
                int save = pieces[index].getFlag();
                int update = pieces[index].pickRotamerSimple(pieces, turn, 0);
                // assignIndex returns the array that replaces pieces. stage advances once per
                // piece, while turn advances once per round.
                pieces = pieces[index].assignIndex(pieces[index].flag, pieces);
                stage++;
                // If no free rotamer could be added
                if (update == -1)
                {
                    // Update neighbors
                    propagate(stage);
                    // Cancel the addition
                    pieces[index].setFlag(save);
                    allPlaced = false;
                    // The remaining pieces are not visited this turn, and neighbours are not
                    // updated for the failed piece.
                    break;
                }
                updateNeighbours(-1);
                countConverged(-1, stage);
            }

            if (!allPlaced)
            {
                turnLimit++;
                restart++;

                // restart counts failures across the whole game and is never cleared on success.
                // Every 30th failure calls reset(1).
                if (restart == 30)
                {
                    reset(1);
                    restart = 0;
                }
            }

            // End of game test
            if (config.variant == 0)
            {
                // Variant 0 needs matches to reach the full pieceCount, whereas PairGame stops at
                // pieceCount - 3.
                if (matches >= config.pieceCount)
                {
                    mode = 0;
                }
            }
            else if (config.variant != 0)
            {
                if (turn >= turnLimit)
                {
                    mode = 0;
                }
            }

            // This hard cap is 30000 turns for 20 pieces. It is checked last, so it overrides a
            // mode 0 set earlier in the same turn, and that run writes no output.
            if (turn > pieces.length * 1500) // Simulation time
            {
                mode = -1; // Failed
            }
        }

        boolean finished = true;
        if (mode == -1) // Failed
        {
            finished = false;
        }
        else
        {
            // initialState runs only on success, before the CSV is written.
            initialState();
        }


        if (finished)
        {
            String modeType = config.describe();

            ExperimentRunner exp = new ExperimentRunner();
			exp.writeCsv ( gameName, modeType, pieces,"JEU" );
            System.out.println("File created: " + gameName + "_GARN_" + modeType + ".csv");

            // Computing the RMSD between the reference structure and the final structure
            if (rmsd.length() > 1)
            {
                String file_rmsd = gameName + "_GARN_" + modeType + ".csv";
                RmsdCalculator rmsd_value = new RmsdCalculator(rmsd, file_rmsd);
                double rmsd_converged = rmsd_value.rmsd;
                System.out.println("RMSD : " + rmsd_converged);
				exp.appendRmsdLog ( gameName, rmsd_converged, modeType, pieces);

                score = rmsd_converged;
            }

            showView("Final");
        }
        else
        {
            System.out.println("Error: The game could not finish for " + gameName);
        }

        System.out.println("End for " + gameName);
    }

    
	private void showView ( String label )
	{
		// The window opens only when bonus is 1.
		if ( config.bonus == 1 )
		{
			RotamerState[][] render = new RotamerState[1][pieces.length];
			for ( int i = 0; i < pieces.length; i++ )
			{
				render[0][i] = pieces[i];
			}
			Color3f[] configColor = new Color3f[1];
			configColor[0] = new Color3f( 1, 0.1f, 1 );

			// The table has pieces.length + 2 rows: a header, one row per piece, and a final RMSD
			// row.
			String[][] information = new String[pieces.length+2][5];
			information[0][0] = "NumPlayer";
			information[0][1] = "Type";
			information[0][2] = "X";
			information[0][3] = "Y";
			information[0][4] = "Z";

			for ( int i = 0; i < pieces.length; i++ )
			{
				information[i + 1][0] = pieces[i].index + "";
				information[i + 1][1] = pieces[i].getVertexCount() + "";
				information[i + 1][2] = pieces[i].getX() + "";
				information[i + 1][3] = pieces[i].getY() + "";
				information[i + 1][4] = pieces[i].getZ() + "";
			}
			information[pieces.length+1][0] = "RMSD : ";
			information[pieces.length+1][1] = score + "";
			information[pieces.length+1][2] = "";
			information[pieces.length+1][3] = "";
			information[pieces.length+1][4] = "";

			new ResultFrame( render, configColor, gameName + " en jeu AllPlayer" + label + config.describe(), information );
		}

	}
}
