package NordaDor;

import lattice.ExperimentRunner;
import lattice.LayoutConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Runs a series of games for the RNA whose sequence and secondary structure
 * are read from the file ./Secondary&lt;name&gt;.txt.
 */
public class main
{
	// Sequence and secondary structure passed to the ExperimentRunner
	private static String sequence;
	private static String structure;

	/**
	 * argv[0] is the name, argv[1] the variant, argv[2] the potential and argv[3] the value p. Fewer
	 * than four arguments throws.
	 */
	public static void main(String[] argv)
	{
		// Reading the sequence and the structure from a file
		String file_name = "./Secondary" + argv[0] + ".txt";
		// Expects a header line, then the sequence line, then the structure line. Any later lines
		// are counted but ignored.
		loadSequence(file_name);

		// Creating the configuration
		LayoutConfig config = new LayoutConfig();
		config.setVariant(Integer.parseInt(argv[1]));
		
		config.setLevel(1);
		config.setPotential(Integer.parseInt(argv[2]));
		config.enable(1);
		config.setMaxIterations(0);
		config.clearPenalty(0);
		config.setTolerance(0);
		config.resetMode(0);
		config.clearBonus(0);
		config.clearFlag(0);
		config.clearLimit(-1);
		config.setDepth(500);


		int p = Integer.parseInt(argv[3]);
		// Game instantiation
		new ExperimentRunner(argv[0], sequence, structure, config, p);
		
	}

	/**
	 * Loading IUPAC code and secondary structure from a file.
	 * 
	 * @param file_name Name of the file containing RNA data
	 */
	private static void loadSequence(String file_name)
	{
		// Opening and reading
		int line = 0;
		String sequence_line = "";
		String structure_line = "";
		try (BufferedReader file = new BufferedReader(new FileReader(file_name)))
		{
			while (file.ready())
			{
				String row = "";
				if (line == 0)
				{
					// Skipping the header line
					row = file.readLine();
				}
				else if (line == 1)
				{
					// Reading and adding the IUPAC code to sequence_line
					row = file.readLine();
					sequence_line += row;
				}
				else if (line == 2)
				{
					// Reading and adding the secondary structure to structure_line
					row = file.readLine();
					structure_line += row;
				}
				else
				{
					row = file.readLine();
				}
				line++;
			}

			sequence = sequence_line;
			// Replacing pseudoknot and gap symbols by unpaired dots
			structure_line = structure_line.replace("[", ".");
			structure_line = structure_line.replace("]", ".");
			structure_line = structure_line.replace("{", ".");
			structure_line = structure_line.replace("}", ".");
			structure_line = structure_line.replace("-", ".");
			StringBuffer buffer = new StringBuffer(structure_line);

			// Removing the positions of missing nucleotides ('n') from the structure, from the end
			// so that the positions still to visit keep their index
			for (int i = buffer.length() - 1; i >= 0; i--)
			{
				if (sequence_line.charAt(i) == 'n')
				{
					buffer.deleteCharAt(i);
				}
			}
			sequence = sequence.replace("n", "");

			structure = buffer.toString();

		}
		catch (NullPointerException e)
		{

		}
		catch (IOException e)
		{
			// An IO error stops the run: there is no sequence and structure to play.
			System.out.println("IO error on:" + file_name);
			throw new UncheckedIOException(e);
		}

	}
}
