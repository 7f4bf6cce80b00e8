/** Right x of the view box that Model3D.project culls against; set by the caller. */
final class Viewport {
    static int clipMaxX;
}
