/*
 * Loads the binary square and a text model from the program's data. It checks how Model3D rotates,
 * offsets, projects, culls, lights, splits and copies them, and tests the BufferUtil,
 * ResourceQueue and Model3D span fillers last. viewBox opens the static clip bounds that project
 * culls against once for every test, so a test that narrows one must restore it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Models built, loaded, transformed, lit, projected, split and merged; span fillers. */
class ModelTest {
    /** The 46-byte example: a 100 by 100 square in the x-z plane as two triangles. */
    static byte[] square() {
        // Holds counts 4 and 2 as shorts, then x, y and z as shorts per vertex, face sizes 3 and
        // 3, face shades 0x7fff and 11, two shorts 1 and -2 (0xff 0xfe), one byte per face (0 and
        // 1), and the vertex indices.
        return new byte[] {0, 4, 0, 2,
            0, 0, 0, 100, 0, 100, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 100, 0, 100,
            3, 3, 0x7f, (byte) 0xff, 0, 11, 0, 1, (byte) 0xff, (byte) 0xfe, 0, 1,
            0, 1, 2, 0, 2, 3};
    }

    @BeforeAll
    static void viewBox() {
        Camera.clipFarZ = 10000;
        TextUtil.clipNearZ = -10000;
        Viewport.clipMaxX = 10000;
        FontCache.clipMinX = -10000;
        Surface.clipMaxY = 10000;
        TextUtil.clipMinY = -10000;
    }

    @Test
    void theBinaryExampleLoads() {
        Model3D model = new Model3D(square(), 0, false);
        assertEquals(4, model.vertexCount);
        assertEquals(2, model.faceCount);
        assertArrayEquals(new int[] {0, 100, 100, 0}, Arrays.copyOf(model.origX, 4));
        assertArrayEquals(new int[] {0, 0, 100, 100}, Arrays.copyOf(model.origZ, 4));
        // 0x7fff is read as 12345678, and a face byte of 1 gives that same value as the face's
        // light level.
        assertEquals(12345678, model.faceShade[0]);
        assertEquals(11, model.faceShade[1]);
        assertEquals(-2, model.faceSkin[1]);
        assertEquals(0, model.faceLightLevel[0]);
        assertEquals(12345678, model.faceLightLevel[1]);
        assertArrayEquals(new int[] {0, 2, 3}, model.faceVertexIndices[1]);
    }

    @Test
    void theTextModelLoadsFromTheProgramsData() {
        Model3D model = new Model3D("tetrahedron.txt");
        assertEquals(4, model.vertexCount);
        assertEquals(4, model.faceCount);
        assertEquals(100, model.origZ[3]);
        assertArrayEquals(new int[] {1, 2, 3}, model.faceVertexIndices[3]);
        assertEquals(1003, model.faceShade[3]);
        assertEquals(0, model.faceLightLevel[2]);
        assertEquals(12345678, model.faceLightLevel[3]);

        assertEquals(0, new Model3D("missing.txt").vertexCount);
        // truncated.txt is the first 12 bytes of tetrahedron.txt, so its length runs past its end.
        assertEquals(0, new Model3D("truncated.txt").vertexCount);
    }

    @Test
    void aRotatedModelIsProjectedByDepth() {
        Model3D model = new Model3D(square(), 0, false);
        model.setRotation(32, 64, 0, 0);
        model.project(-500, 9, 0, 0, 1, -11951, 0, 0, 0);
        assertTrue(model.isRendering);
        // (100, 0, 0) turned an eighth about z is (70, -71, 0), 500 in front of the camera.
        assertEquals(70 * 512 / 500, model.projectedX[1]);
        // Integer division truncates toward zero: 70 * 512 / 500 is 71 and -71 * 512 / 500 is -72.
        assertEquals(-71 * 512 / 500, model.projectedY[1]);
        // Vertex 2 is (100, 0, 100); the turn about z keeps z at 100, and 500 more gives 600.
        assertEquals(600, model.viewZ[2]);

        model.addOffset(0, 0, 19006, 50);
        model.project(-500, 9, 0, 0, 1, -11951, 0, 0, 0);
        // The offset of 50 moves the rotated x from 70 to 120, which projects to 122.
        assertEquals(120 * 512 / 500, model.projectedX[1]);
    }

    @Test
    void aModelOutsideTheViewBoxIsCulled() {
        Model3D model = new Model3D(square(), 0, false);
        // A far bound of -1 puts the square, 500 deep, outside the box; the finally restores the
        // shared static for the other tests.
        Camera.clipFarZ = -1;
        try {
            model.project(-500, 9, 0, 0, 1, -11951, 0, 0, 0);
        } finally {
            Camera.clipFarZ = 10000;
        }
        assertFalse(model.isRendering);
    }

    @Test
    void facesAreLitFlatOrByTheirVertices() {
        Model3D model = new Model3D(square(), 0, false);
        model.project(-500, 9, 0, 0, 1, -11951, 0, 0, 0);
        // Both faces face -y; the light (0, -100, 0) gives 100 * 256 / (640 * 100 / 256) = 102.
        model.setLighting(32, 10, 0, -100, 0, 0, false);
        assertEquals(102, model.faceLightLevel[0]);
        assertEquals(216, model.shadeLevel);
        // With the last argument true, the same level goes to faceBrightness instead.
        model.setLighting(32, 10, 0, -100, 0, 0, true);
        assertEquals(102, model.faceBrightness[0]);
    }

    @Test
    void splittingPutsEachFaceInTheCellOfItsAveragePosition() {
        // Face 0's average (66, 33) lands in cell 1 and face 1's (33, 66) in cell 2, with cells 50
        // wide and two to a row. Each cell keeps only the vertices its faces use, three for cell
        // 1.
        Model3D[] cells = new Model3D(square(), 0, false).splitModel(2, true, 50, (byte) 105, 4, 0, 0, 100, 50);
        assertEquals(0, cells[0].faceCount);
        assertEquals(1, cells[1].faceCount);
        assertEquals(3, cells[1].vertexCount);
        assertEquals(1, cells[2].faceCount);
        assertEquals(0, cells[3].faceCount);
    }

    @Test
    void aCopyBakesTheTransformAndSharesEqualVertices() {
        Model3D model = new Model3D(square(), 0, false);
        model.setOffset(0, 0, 7, true);
        Model3D copy = model.copy((byte) -59);
        // Four vertices remain, so equal vertices are shared rather than duplicated per face.
        assertEquals(4, copy.vertexCount);
        assertEquals(2, copy.faceCount);
        copy.project(-500, 9, 0, 0, 1, -11951, 0, 0, 0);
        // The offset of 7 is baked into the copy's vertices, so projecting the copy puts vertex 0
        // at screen y 7.
        assertEquals(7, copy.screenY[0]);
    }

    @Test
    void spanFillersRepeatOrSampleTheirSource() {
        int[] source = new int[256];
        for (int i = 0; i < 256; i++)
            source[i] = i * 10;
        int[] table = new int[24];
        // Twenty entries are filled, each source value repeated four times, so table[i] is
        // source[i / 4] and table[20] stays 0.
        BufferUtil.fillTable(table, 0, -20, 0, 0, 0x40, true, source);
        for (int i = 0; i < 20; i++)
            assertEquals(source[i / 4], table[i], "entry " + i);
        assertEquals(0, table[20]);

        int[] texture = new int[4096 + 64];
        // Only texture[0] is set, so every pixel sampled at coordinate 0 is 0x808080.
        texture[0] = 0x808080;
        int[] target = new int[30];
        // With 3 as the second argument, pixels 5 to 24 take the texel; with 2, the row is left
        // untouched.
        ResourceQueue.blitRow(0, 3, 0, 5, 0, 0, texture, target, 0, 0, 0, 20, 0, 0, 0, 0);
        for (int i = 0; i < 30; i++)
            assertEquals(i >= 5 && i < 25 ? 0x808080 : 0, target[i], "pixel " + i);
        int[] untouched = new int[30];
        ResourceQueue.blitRow(0, 2, 0, 5, 0, 0, texture, untouched, 0, 0, 0, 20, 0, 0, 0, 0);
        assertArrayEquals(new int[30], untouched);

        int[] dest = new int[30];
        // The triangle span fills pixels 3 to 22 with the same texel.
        Model3D.drawTexturedTriangle(0, 0, 20, 0, (byte) 50, dest, 0, 0, 0, 0, 0, 3, 0, texture, 0);
        for (int i = 0; i < 30; i++)
            assertEquals(i >= 3 && i < 23 ? 0x808080 : 0, dest[i], "pixel " + i);
    }
}
