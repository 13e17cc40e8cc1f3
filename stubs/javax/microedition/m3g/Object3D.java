package javax.microedition.m3g;

// Stand-in for JSR-184 (javax.microedition.m3g.Object3D): keeps the scene graph, draws nothing.
public abstract class Object3D {

    private int userID;

    public void setUserID(int userID) { this.userID = userID; }

}
