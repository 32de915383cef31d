package NordaDor;

import alignment.RmsdCalculator;

import lattice.ExperimentRunner;
import lattice.LayoutConfig;
import lattice.LayoutSolver;
import lattice.RotamerState;
import lattice.ChainBuilder;

import viewer.ResultFrame;

import java.util.ArrayList;

import javax.vecmath.Color3f;

/**
 * Implements a game loop with a pair opponent, inheriting from LayoutSolver.
 * <p>
 * This class extends LayoutSolver and implements the specific logic for a game involving a pair opponent.
 */
public final class PairGame extends LayoutSolver
{
	/**
	 * Holds pieces[0] first, then every piece owned by pieces[0] with a different vertexCount. Each
	 * attempt copies this list into a fresh standby list.
	 */
	private ArrayList partners;

    /**
     * Constructor for PairGame, managing the game where both players are interacting.
     * 
     * @param name           Name of the structure, prefix of the files written
     * @param config         Configuration for the game or layout
     * @param game_pieces    RotamerState[] representing the RNA strands (pieces of RNA)
     * @param building_chain ChainBuilder for the structure
     * @param algorithm      Algorithm used
     * @param rmsd           Reference file for the RMSD computation (skipped if empty)
     */
    public PairGame(String name, LayoutConfig config, RotamerState[] game_pieces, ChainBuilder building_chain, String algorithm, String rmsd )
	{
		launch(game_pieces, config, name, building_chain, game_pieces.length);

		showView ( "Initialization" );

		layout (  );

		showView ( "Initialization" );

		// Do a number of random assignments to balance pairs from the initial structure
		if ( this.config.variant == 1 || this.config.variant == 2 )
		{
			randomSearch();
		}

		// Turn limit
		turnLimit = 400*pieces.length;

		partners = new ArrayList();
		partners.add(pieces[0]);

		if ( this.config.enabled == 1 )
		{
			RotamerState peer = null;
			for ( int i = 1; i < pieces.length; i++ )
			{
				// Both branches below add the piece, so every matching piece ends up in partners.
				if ( pieces[i].vertexCount != pieces[0].vertexCount && pieces[i].owner == pieces[0] )
				{
					if ( peer == null )
					{
						peer = pieces[i];
						partners.add(peer);
					}
					else
					{
						partners.add(pieces[i]);
					}
				}
			}
		}

		int restart = 0;
		while (mode == 1)
		{
			turn++;
			reset(0);
			int acceptable = initLinks();
			// Each failed attempt extends the turn limit by one. restart is never cleared on
			// success, so every 30th failure in the game triggers reset(1).
			if ( acceptable == -1 )
			{
				turnLimit++;
				restart++;

				if ( restart == 30 )
				{
					reset ( 1 );
					restart = 0;
				}
			}
			else
			{
				updateNeighbours(-1);
				countConverged(-1, turn);
			}
			// End of game testing
			if ( this.config.variant == 0 )
			{
				// Variant 0 ends when matches reaches pieceCount - 3, for example 17 when there
				// are 20 pieces.
				if ( matches >= (this.config.pieceCount-3) )
				{
					mode = 0;
				}
			}
			else if ( this.config.variant != 0 )
			{
				if ( turn >= turnLimit )
				{
					mode = 0;
				}
			}
		}

		boolean finished = true;
		// Only mode -1 skips initialState and the output. This loop itself only ever sets mode to
		// 0.
		if (mode == -1)
		{
			finished = false;
		}
		else
		{
			initialState ();
		}


		if ( finished )
		{
			// Writing the results

			String modeType = this.config.describe();

			ExperimentRunner exp = new ExperimentRunner ();
			exp.writeCsv ( gameName, modeType, pieces,"JEU" );
			System.out.println ( "File created: " + gameName + "_GARN_" + modeType + ".csv" );

			// Computing the RMSD between the reference structure and the final structure
			if ( rmsd.length () > 1 )
			{
				// This name must match the file that writeCsv produced above, as printed on the
				// line before.
				String fileConcerningRmsd = gameName + "_GARN_" + modeType + ".csv";
				RmsdCalculator rmsd_value = new RmsdCalculator ( rmsd, fileConcerningRmsd );

				double rmsd_converged = rmsd_value.rmsd;
				System.out.println ("RMSD : " + rmsd_converged );
				exp.appendRmsdLog ( gameName, rmsd_converged, modeType, pieces);

				score = rmsd_converged;
			}

			showView ( "Final" );
		}
		else
		{
			System.out.println ( "Error: The game could not finish for " + gameName );
		}

		System.out.println ( "End for " + gameName );
    }

    /**
     * Initializes the links between players for the pair opponent mode.
     * 
     * @return the result of initializing the links.
     */
	private int initLinks ()
	{

		// Each call starts from a new list seeded with partners. collectPartners then replaces it
		// after every piece.
		ArrayList standby = new ArrayList();
		for ( RotamerState peer: (ArrayList<RotamerState>) partners )
		{
			standby.add(peer);
		}
		for ( int index = 0; index < config.pieceCount; index++ )
		{
			// The flag is saved so that a failed pick can be undone.
			int save = pieces[index].getFlag();
			int update = pieces[index].pickRotamer( pieces, turn, 0, standby );
			// Updating the allowed list
			standby = pieces[index].collectPartners( standby, 0 );
			// If no free rotamer could be added
			if ( update == -1 )
			{
				// Update neighbors
				propagate(turn);
				// Cancel the addition
				pieces[index].setFlag ( save );
				// Returns at the first piece that fails, so pieces after it are not visited this
				// turn.
				return -1;
			}
		}
		return 1;
	}

    /**
     * Displays the current state of the game.
     * 
     * @param label  label added to the window title
     */
	private void showView ( String label )
	{
		// The window opens only when bonus is 1. The top-level GAME mode sets bonus to 0.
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
