/** Far z of the view box that Model3D.project culls against; set by the caller. */
final class Camera {
    static int clipFarZ;
}
