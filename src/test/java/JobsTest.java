/*
 * Runs the program's jobs end to end: each test writes semicolon-separated input files, calls an
 * entry point with a mode word and its arguments, then reads back the files the job leaves and
 * checks row counts, piece names, owners and distances. The run helper swaps System.out for a
 * buffer around the call, so printed text such as "RMSD : " can be checked. The csv and point
 * helpers split a row "name;x;y;z;owner;" into fields and a Point3d, and most assertions go
 * through them. Each job test calls clean for its label first, so files from an earlier run cannot
 * satisfy its checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JTable;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;

import org.junit.Test;

import lattice.ChainBuilder;
import lattice.LayoutConfig;
import lattice.RotamerState;

/**
 * Each job of the program started as a user starts it, through main.main or NordaDor.main.main.
 * Files land in the working directory (target/test-run); each test uses its own name label.
 */
public class JobsTest {

	/**
	 * Four G paired with four C around a three-A loop; the dot-bracket pairs positions 1-4 with
	 * 11-8.
	 */
	static final String HAIRPIN = "GGGGAAACCCC";
	static final String HAIRPIN_DB = "((((...))))";
	/**
	 * An outer four-pair stem closing two inner hairpins; both strings are 38 long.
	 */
	static final String JUNCTION = "GGGGAAGGGGAAAACCCCAAGGGGAAAACCCCAACCCC";
	static final String JUNCTION_DB = "((((..((((....))))..((((....))))..))))";
	// a two-piece hairpin reference: the stem at the origin, the loop 8 away
	static final String[] HAIRPIN_REF = { "2;", "H0;0;0;0;null;", "J1;0;0;8;H0;" };

	@Test
	public void pdbToGarnWritesOnePieceRowAtTheCentroidOfItsResidues() throws Exception {
		clean("pdb");
		String pdb = new File(getClass().getResource("/hairpin.pdb").toURI()).getPath();
		// Arguments after the mode are label, sequence, structure and PDB path; the output is
		// named <label>_PDB_0.csv.
		run("PDBTOGARN", "pdb", HAIRPIN, HAIRPIN_DB, pdb);
		List<String[]> rows = csv("pdb_PDB_0.csv");
		assertEquals("2", rows.get(0)[0]);
		// the stem holds residues 1-4 and 8-11, the loop residues 5-7 (two atoms each)
		assertRow(rows.get(1), "H0", -0.240375, 0, 3.975, "null");
		assertRow(rows.get(2), "J1", -3.8055, -3.84, 10.975, "H0");
		// a PDB file that is not there stops the job before any file is written
		clean("nopdb");
		assertThrows(UncheckedIOException.class, () -> run("PDBTOGARN", "nopdb", HAIRPIN, HAIRPIN_DB, "nopdb.pdb"));
		assertFalse(new File("nopdb_PDB_0.csv").exists());
	}

	@Test
	public void pdbToGarnHangsEachStemOfAFourWayJunctionFromItsOwnSlot() throws Exception {
		clean("fw");
		// An outer stem around three inner hairpins, 52 residues in all.
		String sequence = "GGGGAAGGGGAAAACCCCAAGGGGAAAACCCCAAGGGGAAAACCCCAACCCC";
		List<String> pdb = new ArrayList<>();
		for (int k = 0; k < sequence.length(); k++) {
			// z down to -150.000 fills its whole field, sign included
			pdb.add(String.format(Locale.ROOT, "ATOM  %5d  P     %s A%4d    %8.3f%8.3f%8.3f  1.00  0.00           P",
					k + 1, sequence.charAt(k), k + 1, (double) k, 2.0 * k, -150.0 + k));
		}
		pdb.add("TER");
		Files.write(Paths.get("fw.pdb"), pdb);
		run("PDBTOGARN", "fw", sequence, "((((..((((....))))..((((....))))..((((....))))..))))", "fw.pdb");
		List<String[]> rows = csv("fw_PDB_0.csv");
		// owners[i] is the expected last field of row i+1; the first piece has no owner and writes
		// "null".
		String[] owners = { "null", "H0", "H0", "J1", "J1", "J2", "H5", "J4", "H7", "J3", "H9" };
		assertEquals("11", rows.get(0)[0]);
		for (int i = 0; i < owners.length; i++) {
			assertEquals(rows.get(i + 1)[0], owners[i], rows.get(i + 1)[4]);
			// z runs from -150 for the first residue up to -99 for the last, so the check expects
			// every piece centroid below -100, which needs the full signed z field to be read.
			assertTrue(rows.get(i + 1)[3], point(rows.get(i + 1)).z < -100);
		}
	}

	@Test
	public void gameOnAHairpinWritesOneFilePerRunAndItsRmsd() throws Exception {
		clean("hp");
		write("hp_ref.csv", HAIRPIN_REF);
		// "2" is the run count here: the checks expect two GARN files and two RMSD log lines.
		String out = run("GAME", "hp", HAIRPIN, HAIRPIN_DB, "2", "hp_ref.csv");
		List<String> log = lines("hp_RMSD.csv");
		assertEquals(2, log.size());
		for (int i = 0; i < 2; i++) {
			List<String[]> rows = csv("hp_GARN_" + i + ".csv");
			assertEquals(3, rows.size());
			assertEquals("H0", rows.get(1)[0]);
			assertEquals("J1", rows.get(2)[0]);
			assertEquals("H0", rows.get(2)[4]);
			// two points: the RMSD is half the difference of the two distances
			double expected = Math.abs(point(rows.get(1)).distance(point(rows.get(2))) - 8) / 2;
			// Both sets are centred, so the two points lie at plus and minus half their distance;
			// one step of 5.6 against the reference's 8 gives |5.6 - 8| / 2 = 1.2.
			String[] entry = log.get(i).split(";");
			assertEquals(String.valueOf(i), entry[0]);
			assertEquals(expected, Double.parseDouble(entry[1]), 1e-9);
		}
		assertTrue(out.contains("RMSD : "));
	}

	@Test
	public void gameOnAThreeWayJunctionPlacesPiecesOnTheLattice() throws Exception {
		clean("tj");
		write("tj_ref.csv", "7;", "H0;0;0;0;null;", "J1;5;0;0;H0;", "J2;8;4;0;J1;", "H3;10;12;3;J2;",
				"J4;12;20;5;H3;", "H5;12;-3;-2;J1;", "J6;20;-5;-6;H5;");
		run("GAME", "tj", JUNCTION, JUNCTION_DB, "2", "tj_ref.csv");
		String[] names = { "H0", "J1", "J2", "H3", "J4", "H5", "J6" };
		for (int i = 0; i < 2; i++) {
			List<String[]> rows = csv("tj_GARN_" + i + ".csv");
			assertEquals("7", rows.get(0)[0]);
			for (int k = 0; k < names.length; k++) {
				String[] row = rows.get(k + 1);
				assertEquals(names[k], row[0]);
				// every piece sits one or two lattice steps (5.6) from its owner
				double d = point(row).distance(point(rows.get(1 + Integer.parseInt(row[4].substring(1)))));
				assertTrue(row[0] + " at " + d, Math.abs(d - 5.6) < 1e-6 || Math.abs(d - 11.2) < 1e-6);
			}
		}
		List<String> log = lines("tj_RMSD.csv");
		assertEquals(2, log.size());
		for (String entry : log) {
			double rmsd = Double.parseDouble(entry.split(";")[1]);
			// Each log entry is "run;rmsd"; the value must be a positive finite number.
			assertTrue(entry, rmsd > 0 && !Double.isInfinite(rmsd));
		}
	}

	@Test
	public void rmsdOfARotatedAndTranslatedCopyIsZero() throws Exception {
		Point3d[] points = { new Point3d(0, 0, 0), new Point3d(4, 0, 0), new Point3d(0, 3, 0),
				new Point3d(0, 0, 5), new Point3d(1, 2, 1) };
		Matrix3d rotation = new Matrix3d();
		rotation.rotZ(1.1);
		Matrix3d tilt = new Matrix3d();
		tilt.rotX(-0.7);
		// Rz(1.1) times Rx(-0.7): a proper rotation, to which a translation is then added.
		rotation.mul(tilt);
		Point3d[] moved = new Point3d[points.length];
		for (int i = 0; i < points.length; i++) {
			moved[i] = new Point3d(points[i]);
			rotation.transform(moved[i]);
			moved[i].add(new Point3d(3, -7, 11));
		}
		writePoints("rot_a.csv", points);
		writePoints("rot_b.csv", moved);
		// Centring removes the translation and the superposition undoes the rotation, so only
		// rounding is left.
		assertEquals(0, rmsd("rot_a.csv", "rot_b.csv"), 1e-6);
	}

	@Test
	public void rmsdRules() throws Exception {
		// two points each: |d1 - d2| / 2, whatever the order of the files
		writePoints("two_a.csv", new Point3d(0, 0, 0), new Point3d(3, 4, 0));
		writePoints("two_b.csv", new Point3d(1, 1, 1), new Point3d(1, 1, -9));
		// The first pair is 5 apart (3-4-5), the second 10 apart (z from 1 to -9): |5 - 10| / 2 =
		// 2.5.
		assertEquals(2.5, rmsd("two_a.csv", "two_b.csv"), 1e-9);
		assertEquals(2.5, rmsd("two_b.csv", "two_a.csv"), 1e-9);
		// a mirror image cannot be superposed by a rotation: no reflection is allowed
		Point3d[] points = { new Point3d(0, 0, 0), new Point3d(4, 0, 0), new Point3d(0, 3, 0),
				new Point3d(0, 0, 5), new Point3d(1, 2, 1) };
		Point3d[] mirror = new Point3d[points.length];
		for (int i = 0; i < points.length; i++) {
			mirror[i] = new Point3d(-points[i].x, points[i].y, points[i].z);
		}
		writePoints("mirror_a.csv", points);
		writePoints("mirror_b.csv", mirror);
		// The value must not depend on which file is the reference.
		assertEquals(1.7782590144111943, rmsd("mirror_a.csv", "mirror_b.csv"), 1e-9);
		assertEquals(1.7782590144111943, rmsd("mirror_b.csv", "mirror_a.csv"), 1e-9);
	}

	@Test
	public void scoreAppendsOneEnergyAndRmsdRowPerFileAfterTheFirst() throws Exception {
		clean("sc");
		write("sc_ref.csv", HAIRPIN_REF);
		// J1 sits 11.2 from H0 against the reference's 8: |11.2 - 8| / 2 = 1.6.
		write("sc_a.csv", "2;", "H0;0;0;0;null;", "J1;11.2;0;0;H0;");
		// The distance from (1,1,1) to (1,6.6,1) is 5.6: |5.6 - 8| / 2 = 1.2.
		write("sc_b.csv", "2;", "H0;1;1;1;null;", "J1;1;6.6;1;H0;");
		// The first file after the structure is the reference; each later file adds one
		// "energy;rmsd" row, in the order given.
		run("SCORE", "sc", HAIRPIN, HAIRPIN_DB, "sc_ref.csv", "sc_a.csv", "sc_b.csv");
		List<String> rows = lines("sc_ScoreRMSD.csv");
		assertEquals(2, rows.size());
		double[] expected = { 1.6, 1.2 };
		for (int i = 0; i < 2; i++) {
			String[] row = rows.get(i).split(";");
			assertEquals(2, row.length);
			assertTrue(rows.get(i), !Double.isNaN(Double.parseDouble(row[0])));
			assertEquals(expected[i], Double.parseDouble(row[1]), 1e-9);
		}
	}

	@Test
	public void visuShowsTheStructuresAndOneTableRowPerFile() throws Exception {
		clean("vi");
		write("vi_ref.csv", HAIRPIN_REF);
		write("vi_GARN_0.csv", "2;", "H0;0;0;0;null;", "J1;11.2;0;0;H0;");
		write("vi_GARN_1.csv", "2;", "H0;0;0;0;null;", "J1;5.6;0;0;H0;");
		run("VISU", "vi", HAIRPIN, HAIRPIN_DB, "vi_ref.csv", "vi_GARN_0.csv", "vi_GARN_1.csv");
		Frame shown = null;
		// The window is found by its title among frames that are showing.
		for (Frame frame : Frame.getFrames()) {
			if (frame.isShowing() && frame.getTitle().equals("GARN - vi")) {
				shown = frame;
			}
		}
		assertTrue("no window", shown != null);
		JTable table = find(shown, JTable.class);
		assertEquals(3, table.getRowCount());
		assertEquals("vi_GARN_0.csv", table.getValueAt(1, 0));
		// Row 1 holds the first GARN file, whose 1.6 is |11.2 - 8| / 2.
		assertEquals(1.6, Double.parseDouble((String) table.getValueAt(1, 1)), 1e-9);
		// Disposing frees the window so it does not outlive the test.
		shown.dispose();
	}

	@Test
	public void unknownModePrintsTheUsageLine() throws Exception {
		assertTrue(run("FOO").contains("Use ./GARN.jar [GAME/RMSD/PDBTOGARN/SCORE/VISU]"));
	}

	@Test
	public void experimentsFromAFileWriteAGameFileAndAnRmsdLinePerRun() throws Exception {
		// Each entry is a label, the last argument to the job, and the number of RMSD lines that
		// run must leave.
		String[][] runs = { { "ex0", "0", "1" }, { "ex3", "3", "10" }, { "ex1", "1", "320" } };
		for (String[] r : runs) {
			clean(r[0]);
			// The input file holds a header line, the sequence and the dot-bracket structure.
			write("Secondary" + r[0] + ".txt", ">" + r[0], HAIRPIN, HAIRPIN_DB);
			write(r[0] + "_simple_PDB_0.csv", HAIRPIN_REF);
			NordaDor.main.main(new String[] { r[0], "3", "1", r[1] });
			assertEquals(r[0], Integer.parseInt(r[2]), lines(r[0] + "_RMSD.csv").size());
			assertEquals("2", csv(r[0] + "_GARN_0.csv").get(0)[0]);
		}
		// GARN files are numbered from 0, so these names show at least ten and sixteen files.
		assertTrue(new File("ex3_GARN_9.csv").exists());
		assertTrue(new File("ex1_GARN_15.csv").exists());
	}

	@Test(timeout = 10000)
	public void experimentsDropTheMissingNucleotidesFromSequenceAndStructure() throws Exception {
		clean("hpn");
		// lines after the structure, here a blank one, are read past and ignored
		write("Secondaryhpn.txt", ">hpn", "GGGGnAAACCnCC", "((((....)).))", "");
		write("hpn_simple_PDB_0.csv", HAIRPIN_REF);
		// Dropping the n at positions 5 and 11 from the sequence, and the same positions from the
		// structure, gives HAIRPIN and HAIRPIN_DB, which is why two pieces H0 and J1 are expected.
		NordaDor.main.main(new String[] { "hpn", "3", "1", "0" });
		List<String[]> rows = csv("hpn_GARN_0.csv");
		assertEquals("2", rows.get(0)[0]);
		assertEquals("H0", rows.get(1)[0]);
		assertEquals("J1", rows.get(2)[0]);
		assertEquals("H0", rows.get(2)[4]);
		assertEquals(1, lines("hpn_RMSD.csv").size());
		// a missing file stops the run at the read
		assertThrows(UncheckedIOException.class, () -> NordaDor.main.main(new String[] { "nofile", "3", "1", "0" }));
	}

	@Test
	public void latticeBondsThatMeetIntersectWhicheverIsGivenFirst() {
		RotamerState site = new ChainBuilder("seg", HAIRPIN, HAIRPIN_DB, new LayoutConfig()).buildStructure("")[0];
		// The bond length is set to the lattice step used elsewhere in these tests.
		site.bondLength = 5.6;
		Point3d shared = new Point3d(0, 0, 0);
		// direction 0 runs along x, direction 4 has no x extent
		Point3d alongX = site.neighborAt(0, shared);
		Point3d outOfPlane = site.neighborAt(4, shared);
		// The two segments share only their start point, and that contact must count as an
		// intersection in both argument orders.
		assertTrue(site.segmentsIntersect(shared, alongX, shared, outOfPlane));
		assertTrue(site.segmentsIntersect(shared, outOfPlane, shared, alongX));
	}

	// --- helpers ---

	static String run(String... argv) {
		PrintStream saved = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer as it happens.
		System.setOut(new PrintStream(buffer, true));
		try {
			main.main(argv);
		} finally {
			// Restored in finally, so a job that throws does not leave later output captured.
			System.setOut(saved);
		}
		String out = buffer.toString();
		// The captured text is echoed so it still shows in the test log.
		System.out.print(out);
		return out;
	}

	static double rmsd(String a, String b) {
		String out = run("RMSD", a, b);
		// Taking the text after the last "RMSD : " (seven characters) skips any value printed
		// before it.
		String last = out.substring(out.lastIndexOf("RMSD : ") + 7).trim();
		return Double.parseDouble(last);
	}

	static void clean(String label) {
		File[] files = new File(".").listFiles();
		for (File f : files) {
			// Only names starting with label + "_" go, so a label that is a prefix of another's,
			// without the underscore, is not touched.
			if (f.getName().startsWith(label + "_")) {
				f.delete();
			}
		}
	}

	static void write(String name, String... rows) throws IOException {
		// Files.write puts a line separator after every row, the last one included.
		Files.write(Paths.get(name), List.of(rows));
	}

	static void writePoints(String name, Point3d... points) throws IOException {
		List<String> rows = new ArrayList<>();
		// The header row holds the point count; each point becomes a piece H<i> with owner null.
		rows.add(points.length + ";");
		for (int i = 0; i < points.length; i++) {
			rows.add("H" + i + ";" + points[i].x + ";" + points[i].y + ";" + points[i].z + ";null;");
		}
		Files.write(Paths.get(name), rows);
	}

	static List<String> lines(String name) throws IOException {
		return Files.readAllLines(Paths.get(name));
	}

	static List<String[]> csv(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : lines(name)) {
			// split drops trailing empty strings, so "H0;0;0;0;null;" gives five fields.
			rows.add(line.split(";"));
		}
		return rows;
	}

	static Point3d point(String[] row) {
		return new Point3d(Double.parseDouble(row[1]), Double.parseDouble(row[2]), Double.parseDouble(row[3]));
	}

	static void assertRow(String[] row, String name, double x, double y, double z, String owner) {
		assertEquals(name, row[0]);
		// Comparing one distance with a 1e-9 tolerance checks all three coordinates at once.
		assertEquals(0, point(row).distance(new Point3d(x, y, z)), 1e-9);
		assertEquals(owner, row[4]);
	}

	static <T> T find(Container root, Class<T> type) {
		// Depth-first in component order: the first match wins, and null comes back when none is
		// found.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
