import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

final class ResourceLoader {
    /** Per font number: set when a glyph has grey pixels, so the font is drawn blended. */
    static boolean[] fontSmoothed = new boolean[50];

    /** Opens the named resource of the program's data, found on the class path. */
    static final InputStream openStream(String name, int guard) throws IOException {
        InputStream input = ResourceLoader.class.getResourceAsStream("/" + name);
        if (input == null)
            throw new FileNotFoundException(name);
        return input;
    }
}
