/** Whether WidgetPanel tiles the panel texture over its boxes. */
final class RenderOptions {
    static boolean drawPanelTexture;
}
