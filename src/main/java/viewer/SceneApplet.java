package viewer;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.universe.SimpleUniverse;

import lattice.RotamerState;

import java.applet.Applet;
import java.awt.BorderLayout;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.LineArray;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Interactive 3D scene applet showing sites as boxes, cones, cylinders or
 * spheres, connected to their parents by line arrays. Mouse interaction
 * supported through the common Java3D behaviours: MouseRotate,
 * MouseTranslate and MouseZoom.
 */
public final class SceneApplet extends Applet {
    /**
	 * Builds the 3D scene on a canvas inside this applet.
	 */
    public SceneApplet(RotamerState[][] sites,Color3f[] colors) {
		//Init
        setLayout(new BorderLayout());
        // A Canvas3D needs a graphics configuration that supports 3D rendering, which
        // SimpleUniverse supplies here.
        canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
        this.colors=colors;
        add(canvas, BorderLayout.CENTER);
        
		// Construct the virtual universe.
		SimpleUniverse universe = new SimpleUniverse(canvas);
		
		// Moves the viewer back along z so that the region around the origin, where the scaled
		// sites sit, is in view.
		universe.getViewingPlatform().setNominalViewingTransform();
		
		// Construct the object content branch graph.
		BranchGroup scene = buildScene(sites);
		// Compiling freezes the graph, so every capability a behaviour needs must already be set
		// before this call.
		scene.compile();
		
		// Add the branch graph to the universe.	
		universe.addBranchGraph(scene);
		
	}
    
	/**
	 * Constructs the branch graph containing the elements of a scene.
	 */
	private BranchGroup buildScene(RotamerState[][] sites) {
        
		// Create the root of the branch group.
		BranchGroup objRoot = new BranchGroup();
        
		// Create the transformGroup node and initialize it to the identity.
		// Enable the TRANSFORM_WRITE capability so that the behavior modifies
		// the transform group at run time.
		TransformGroup objtransformGroup = new TransformGroup();
		// The mouse behaviours read and write this transform while the graph is live; these
		// capabilities must be set before compilation.
		objtransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		objtransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
            
		// Controlers to Rotate, Translate and Zoom the scene
        MouseRotate behavior = new MouseRotate(objtransformGroup);
        // The default BoundingSphere is centred on the origin with radius 1, and a behaviour only
        // runs while the view's activation volume meets these bounds.
        behavior.setSchedulingBounds(new BoundingSphere());
        objRoot.addChild(behavior);
        MouseTranslate behavior2 = new MouseTranslate(objtransformGroup);
        behavior2.setSchedulingBounds(new BoundingSphere());
        objRoot.addChild(behavior2);
        MouseZoom behavior3 = new MouseZoom(objtransformGroup);
        behavior3.setSchedulingBounds(new BoundingSphere());
        objRoot.addChild(behavior3);
        
        // Background color
        Background bg = new javax.media.j3d.Background(1,1,1);
        bg.setApplicationBounds(new BoundingSphere());
        objtransformGroup.addChild(bg);
		
	// The colors array needs one entry per site set, since it is indexed by i.
	for(int i=0;i<sites.length;i++) {
              // Specular, ambient/diffuse and emissive colours of this set.
              Color3f c1 = new Color3f(1,1,1);
              Color3f diffuse = new Color3f(colors[i]);
              Color3f ambient = new Color3f(0,0,0);
              // Create default appearance for the sites of this set.
			Appearance appNN = new Appearance();
			ColoringAttributes pcaNN = new ColoringAttributes();		
			pcaNN.setColor(colors[i]);
              pcaNN.setShadeModel(javax.media.j3d.ColoringAttributes.NICEST);		
			// The Material arguments are ambient, emissive, diffuse, specular and shininess. So
			// the set colour serves as ambient and diffuse, black is emissive and white is
			// specular.
			Material m = new Material(diffuse, ambient, diffuse, c1, 20);
			appNN.setMaterial(m);
			appNN.setColoringAttributes(pcaNN);
			// Blue appearance used for sites with index 0.
			Appearance appBB = new Appearance();
			ColoringAttributes pcaBB = new ColoringAttributes();
			pcaBB.setColor(new Color3f(0,0,1));
			Color3f blue = new Color3f(0,0,1);
			pcaBB.setShadeModel(javax.media.j3d.ColoringAttributes.NICEST);
			appBB.setMaterial(new Material(diffuse, ambient, blue, c1, 20));
			appBB.setColoringAttributes(pcaBB);
	    for(int j=0;j<sites[i].length;j++) {
			// Place the site at its scaled coordinates.
			TransformGroup atomTransformGroup = new TransformGroup();
			Transform3D transform = new Transform3D();
			// Lattice coordinates are scaled by 0.025*6 = 0.15, so one lattice step is six shape
			// radii; x = 10 is placed at 1.5.
			float dx=(float) sites[i][j].getX()*0.025f*6;
			float dy=(float) sites[i][j].getY()*0.025f*6;
			float dz=(float) sites[i][j].getZ()*0.025f*6;
			transform.setTranslation(new Vector3f(dx,dy,dz));
			atomTransformGroup.setTransform(transform);
			Appearance app=appNN;
			if(sites[i][j].index==0) {
				app=appBB;
			}
			// The shape encodes the vertex count: 0 gives a box, 3 a cone, 4 a cylinder, and any
			// other count a sphere. Cone and cylinder heights of 0.075 are three radii.
			if(sites[i][j].getVertexCount()==0) {
				atomTransformGroup.addChild(new Box(0.025f,0.025f,0.025f, app));}
			else if(sites[i][j].getVertexCount()==3) {
				atomTransformGroup.addChild(new Cone(0.025f,0.075f, app));}
			else if(sites[i][j].getVertexCount()==4) {
				atomTransformGroup.addChild(new Cylinder(0.025f,0.075f, app));}
			else {
				atomTransformGroup.addChild(new Sphere(0.025f, app));}
			// Sites hang under the mouse-driven group, so they rotate, pan and zoom together.
			objtransformGroup.addChild(atomTransformGroup);
			// Lines towards the parent site.
			if(sites[i][j].getParent()!=null) {
				float dxTail=(float) (sites[i][j].getParent().getX()*0.025f*6);
				float dyTail=(float) (sites[i][j].getParent().getY()*0.025f*6);
				float dzTail=(float) sites[i][j].getParent().getZ()*0.025f*6;
				// Each link is drawn as several lines offset by 0, 0.0025, 0.005 and 0.0075 along
				// one axis per loop, giving it more visible width than a single line.
				for(int k=0;k<4;k++) {
					LineArray lineX = new LineArray(2,
							LineArray.COORDINATES | LineArray.COLOR_3);
					lineX.setCoordinate(0, new Point3f(dx-k*0.0025f, dy, dz));//site
					lineX.setCoordinate(1, new Point3f(dxTail-k*0.0025f, dyTail, dzTail));//parent
					lineX.setColor(0,new Color3f(colors[i]));
					lineX.setColor(1,new Color3f(colors[i]));
					objtransformGroup.addChild(new Shape3D(lineX));}
				for(int k=0;k<4;k++) {
					LineArray lineX = new LineArray(2,
							LineArray.COORDINATES | LineArray.COLOR_3);
					lineX.setCoordinate(0, new Point3f(dx, dy-k*0.0025f, dz));//site
					lineX.setCoordinate(1, new Point3f(dxTail, dyTail-k*0.0025f, dzTail));//parent
					lineX.setColor(0,new Color3f(colors[i]));
					lineX.setColor(1,new Color3f(colors[i]));
					objtransformGroup.addChild(new Shape3D(lineX));}
				for(int k=0;k<4;k++) {
					LineArray lineX = new LineArray(2,
							LineArray.COORDINATES | LineArray.COLOR_3);
					lineX.setCoordinate(0, new Point3f(dx, dy, dz-k*0.0025f));//site
					lineX.setCoordinate(1, new Point3f(dxTail, dyTail, dzTail-k*0.0025f));//parent
					lineX.setColor(0,new Color3f(colors[i]));
					lineX.setColor(1,new Color3f(colors[i]));
					objtransformGroup.addChild(new Shape3D(lineX));}
			}
		}
	}
		
		// Create a bounds for the lights.
		javax.media.j3d.Bounds bounds =
		new BoundingSphere(new Point3d(0.0,0.0,0.0), 100.0);
		
		// Set up the ambient light.
		Color3f ambientColor = new Color3f(0.2f, 0.2f, 0.2f);
		AmbientLight ambientLightNode = new AmbientLight(ambientColor);
		ambientLightNode.setInfluencingBounds(bounds);
		
		// Set up the directional light.
		Color3f light1Color = new Color3f(1.0f, 1.0f, 1.0f);
		// Light travels toward negative x, y and z, so it falls from the upper right front of the
		// default view.
		Vector3f light1Direction = new Vector3f(-1.0f, -1.0f, -1.0f);
		
		DirectionalLight light1 =
		new DirectionalLight(light1Color, light1Direction);
		light1.setInfluencingBounds(bounds);
	
		// Lights sit on the root rather than under the transform group, so the lighting stays
		// fixed while the model is rotated.
		objRoot.addChild(ambientLightNode);
		objRoot.addChild(light1);
		
		// Add the transformGroup as a child to the root.
		objRoot.addChild(objtransformGroup);
		
		return objRoot;
	}
    
	// The canvas3d object.
	private Canvas3D canvas;
	private Color3f colors[];
}
