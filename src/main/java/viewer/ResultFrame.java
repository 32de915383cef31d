package viewer;

import lattice.RotamerState;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.vecmath.Color3f;

/**
 * Presents a set of sites side by side: on the left, the interactive 3D
 * scene (rotate/pan/zoom with the mouse), on the right a table built from
 * the given rows, the first row holding the column names.
 */
public final class ResultFrame extends JFrame {

    /**
	 * Displays the given sites in 3D on the left and the table
	 * data on the right.
	 */
    public ResultFrame(RotamerState sites[][], Color3f colors[], String label, String tabl[][]) {
        
        setTitle(label);
        // DISPOSE_ON_CLOSE releases only this window, so closing it leaves the rest of the
        // application running.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setSize(800, 600);
        setLocationRelativeTo(null);

        //left part
        scene = new SceneApplet(sites, colors);

        //right part
        String columnNames[] = tabl[0];
        // Row 0 of tabl is the header, so the body has one row fewer; a table holding only a
        // header gives an empty body.
        Object[][] data = new Object[tabl.length - 1][tabl[0].length];
        for (int i = 1; i < tabl.length; i++) {
            data[i - 1] = tabl[i];
        }
        table = new JTable(data, columnNames);
        JScrollPane scrollPane = new JScrollPane(table, javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scene, scrollPane);
        // In the 800-pixel-wide frame this gives the 3D scene 600 pixels and the table the
        // remaining width.
        splitPane.setDividerLocation(600);
        getContentPane().add(splitPane, BorderLayout.CENTER);
        setVisible(true);
    }

    private JSplitPane splitPane;
    private SceneApplet scene;
    private JTable table;
}
