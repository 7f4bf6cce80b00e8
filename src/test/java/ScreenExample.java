import java.applet.Applet;
import java.awt.Font;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * The README's example of the library parts as a game screen uses them: a control panel and a
 * context menu drawn on a surface, a model loaded, lit and projected, and a call into the page.
 * The surface is written to the PNG file named by the first argument (default example.png).
 */
public class ScreenExample {
    public static void main(String[] args) throws Throwable {
        // A font is built on a canvas that can make images, so the canvas gets a (hidden) window.
        ContentChecker canvas = new ContentChecker();
        Frame frame = new Frame();
        frame.add(canvas);
        frame.addNotify();
        Graphics2 surface = new Graphics2(512, 346, 7);
        int font = surface.loadFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12), false, canvas);
        surface.drawBox(346, 0, 0, 0, 0x203040, 512);

        // Control panel: a title, a text input, a list box and a button.
        WidgetPanel panel = new WidgetPanel(surface, 10);
        panel.addCenteredText(256, "Control panel", font, 24, true, 111);
        int input = panel.addTextInput(60, true, 40, 20, false, 95, 200, 12, font);
        int list = panel.addListBox(200, 90, 40, font, true, 14, 10, 80);
        for (String row : new String[] {"Apples", "Bread", "Cheese", "Dates"})
            panel.addListEntry(false, null, 0, -1, list, row, null);
        panel.addButtonBackground(200, false, 30, 380, 100);
        panel.addCenteredText(380, "OK", font, 200, true, 111);
        int button = panel.addButton(30, 100, 200, 380, (byte) 100);

        // Mouse and keys as a game screen feeds them, one frame at a time.
        panel.handleMouse(1, 50, 1, 60, (byte) -73);
        panel.drawPanel(1);
        panel.handleMouse(0, 50, 0, 60, (byte) -73);
        for (char key : "hello".toCharArray())
            panel.keyPress(key, 30552);
        panel.handleMouse(1, 60, 1, 90 + 40 + 4, (byte) -73);
        panel.drawPanel(1);
        panel.handleMouse(1, 380, 1, 200, (byte) -73);
        panel.drawPanel(1);
        System.out.println("button clicked: " + panel.isClicked((byte) -1, button));
        System.out.println("typed text: " + panel.getText(input, (byte) -124));
        System.out.println("selected row: " + panel.getSelectedIndex(list, (byte) 0));

        // Context menu: entries sorted by type, drawn with the pointer on the second row. An
        // entry shows its text, then its label.
        MenuBox menu = new MenuBox(surface, font, "Choose option");
        menu.addEntry(1, 20, false, "Attack", "@yel@Goblin", 0);
        menu.addEntry(2, 10, false, "Walk here", "", 0);
        menu.addEntry(3, 30, false, "Examine", "@cya@Goblin", 0);
        menu.sortEntries(0);
        int rowHeight = 1 + surface.textHeight(0, font);
        int hovered = menu.hitTest(220, 220 + rowHeight * 2 + rowHeight / 2, 160, 300, 280);
        System.out.println("menu row under the pointer: " + hovered + " (" + menu.getEntryName((byte) 25, hovered) + ")");

        // Models: the 46-byte binary square and the text tetrahedron, rotated, lit and projected.
        byte[] square = {0, 4, 0, 2,
            0, 0, 0, 100, 0, 100, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 100, 0, 100,
            3, 3, 0, 10, 0, 11, 0, 1, 0, 2, 0, 1,
            0, 1, 2, 0, 2, 3};
        Camera.clipFarZ = 10000;
        TextUtil.clipNearZ = -10000;
        Viewport.clipMaxX = 10000;
        FontCache.clipMinX = -10000;
        Surface.clipMaxY = 10000;
        TextUtil.clipMinY = -10000;
        for (Model3D model : new Model3D[] {new Model3D(square, 0, false), new Model3D("tetrahedron.txt")}) {
            model.setRotation(32, 64, 0, 0);
            model.setLighting(32, 10, -50, -10, -50, 0, false);
            model.project(-500, 9, 0, 0, 1, -11951, 0, 0, 0);
            StringBuilder points = new StringBuilder();
            for (int v = 0; v < model.vertexCount; v++)
                points.append(" (").append(model.projectedX[v]).append(',').append(model.projectedY[v]).append(')');
            System.out.println(model.vertexCount + " vertices, " + model.faceCount + " faces projected to" + points);
        }

        // A call into the page that holds the applet.
        Applet applet = new Applet();
        applet.setStub(new BrowserPage(new URL("http://127.0.0.1:8080/")));
        JsBridge.callJavascript((byte) 100, applet, "exampleDone");

        BufferedImage image = new BufferedImage(512, 346, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 512, 346, surface.pixels, 0, 512);
        File file = new File(args.length > 0 ? args[0] : "example.png");
        ImageIO.write(image, "png", file);
        System.out.println("surface written to " + file);
        frame.dispose();
    }
}
