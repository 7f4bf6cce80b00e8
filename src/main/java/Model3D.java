/*
 * Keeps a mesh of indexed polygon faces over integer vertices and turns it into lit, camera-space
 * and perspective data for drawing. The fixed source positions live in origX/Y/Z. Rotation, scale,
 * cross-axis mixing and translation are only recorded in fields: each setter marks dirtyFlag, and
 * updateRenderState picks how many stages prepareVertices replays into vertexX/Y/Z before it
 * recomputes bounds, normals and lighting. project then moves the working vertices into camera
 * space, or clears isRendering when the bounds miss the clip globals. Models come from a binary
 * layout or a text-encoded resource, and can be merged, copied or split into grid cells;
 * findOrAddVertex folds duplicate positions together. Static helpers also render a font glyph into
 * FontCache.glyphData, fill a perspective-textured span and draw progress text.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.io.IOException;

final class Model3D {
	/**
	 * Number of vertex indices each face uses; computeFaceNormals and the smooth-lighting pass
	 * read the first three indices, or all of them, from faceVertexIndices according to this
	 * count.
	 */
	int[] faceVertexCount;
	/**
	 * Static counters like this one are raised by the method they name; where the increment sits
	 * after an early return or at the end of the method, calls that leave earlier are not counted.
	 */
	static int attachModelCalls;
	static int computeFaceLightingCalls;
	static int copyFacesCalls;
	/**
	 * When true, allocateArrays makes vertexX/Y/Z the same arrays as origX/Y/Z, so every transform
	 * prepareVertices applies also rewrites the source positions.
	 */
	private boolean isShared;
	static int updateRenderStateCalls;
	/**
	 * computeFaceNormals sets every entry to -1; copyFaces and mergeModels carry the value across
	 * to new models.
	 */
	int[] faceTexture;
	/**
	 * Transform level from 0 to 4 set by updateRenderState; prepareVertices runs each stage whose
	 * threshold is at or below this value.
	 */
	private int lightingState;
	/**
	 * Per-face normal x; with normalY and normalZ it forms a vector of length about 256, as
	 * computed in computeFaceNormals.
	 */
	private int[] normalX;
	/**
	 * Sentinel 12345678, set by every constructor; in faceLightLevel it marks a smooth-lit face,
	 * and it replaces "no value" shades, skins and read values.
	 */
	private int defaultValue;
	int[] faceTransparency;
	int[] faceShade;
	static int translateVerticesCalls;
	static int readSmallIntCalls;
	private int boundMaxX;
	static int copyFromCalls;
	static int[] scratchBuffer;
	/**
	 * Working x positions rebuilt from origX by prepareVertices; bounds, normals and project read
	 * these, never the originals.
	 */
	private int[] vertexX;
	int tag;
	/**
	 * When true, allocateArrays skips faceAlphaBytes and faceTransparency, and copyFaces copies
	 * transparency only when both models lack this flag.
	 */
	boolean isFixedPoints;
	private int angleZ;
	int vertexCount;
	/**
	 * Camera-space depth per vertex written by project, sized maxVertices or, in split cells, the
	 * final vertexCount.
	 */
	int[] viewZ;
	/**
	 * Capacity of the per-vertex arrays; findOrAddVertex and addVertex return -1 once vertexCount
	 * reaches it.
	 */
	private int maxVertices;
	private int[] normalZ;
	/**
	 * Per-face bounding-box arrays, allocated and filled only when isOpaque is false.
	 */
	private int[] minX;
	/**
	 * Lighting divisor factor: computeFaceLighting divides dot products by viewScale * radius /
	 * 256, so a larger value gives lower light values.
	 */
	private int viewScale;
	static int setFaceCountCalls;
	/**
	 * Indexed by vertex, not by face: it is sized maxVertices, and copyFaces and setFaceFlag use
	 * vertex indices.
	 */
	byte[] faceFlag;
	/**
	 * scaleZ, scaleSize, scaleXZ, scaleZDefault, scaleSpeed and scaleY are the mixVertices factors
	 * (zByY, yByX, yByZ, xByZ, zByX, xByY in that call); any of them other than 256 lifts
	 * lightingState to 4.
	 */
	private int scaleZ;
	private int[] minZ;
	private int boundMinX;
	private int[] vertexY;
	static int[] trigTable;
	boolean isDirty;
	static int shrinkFacesCalls;
	/**
	 * Set to 256 - 4 * contrast by setLighting and setLightSource, copied into split and merged
	 * models, and read from resources.
	 */
	int shadeLevel;
	static CacheFile2 cacheDataFile = null;
	/**
	 * Rotation angles kept in 0..255 by the & 0xff in addRotation and setRotation; prepareVertices
	 * uses them to index Graphics2.sinCosTable.
	 */
	private int angleX;
	private int scaleW;
	/**
	 * origX/Y/Z hold the untransformed positions written by loaders, findOrAddVertex and
	 * addVertex; resetState overwrites them with the current transformed positions.
	 */
	private int[] origY;
	private int scaleY;
	private int lightY;
	static int setLightingCalls;
	static int addVertexCalls;
	/**
	 * When true, per-face boxes are not kept; combined with isFrozen it also skips the normal
	 * arrays and normal computation.
	 */
	private boolean isOpaque;
	private int[] maxX;
	private int[] minY;
	/**
	 * Largest span of any single face on any axis, from computeBounds; prepareVertices sets it to
	 * 9999999 when it restores without transforming.
	 */
	private int maxExtent;
	private int boundMinZ;
	static int computeBoundsCalls;
	byte[] faceAlphaBytes;
	/**
	 * scaleXY, scaleYZ and scaleW reach scaleVertices as the z, y and x factors, with 256 meaning
	 * unchanged; any other value lifts lightingState to at least 3.
	 */
	private int scaleXY;
	private int[] vertexZ;
	/**
	 * Truncated length of the light vector; the constructors start it at 256 while the default
	 * light (180, 155, 95) has length about 255.8.
	 */
	private int radius;
	private int boundMaxY;
	static int addRotationCalls;
	private int lightX;
	static int computeFaceNormalsCalls;
	/**
	 * screenX and screenY hold camera-space x and y after rotation but before the perspective
	 * divide.
	 */
	int[] screenY;
	/**
	 * When true, allocateArrays skips the five projection arrays; splitModel creates compact cells
	 * and sizes them later with allocateVertexArrays.
	 */
	private boolean isCompact;
	int faceCount;
	static int addOffsetCalls;
	static int scaleVerticesCalls;
	private int lightZ;
	private int[] maxY;
	static int[] paletteTable;
	int[] screenX;
	static int readPackedIntCalls;
	static int prepareVerticesCalls;
	/**
	 * offsetY, shiftX and shiftY reach translateVertices as the x, z and y offsets; any nonzero
	 * value lifts lightingState to at least 1.
	 */
	private int offsetY;
	static int setFaceFlagCalls;
	private int angleY;
	/**
	 * 1 means prepareVertices must rebuild and transform the working vertices, 2 means it only
	 * restores them, and 0 means nothing is pending.
	 */
	int dirtyFlag;
	static int mixVerticesCalls;
	private int boundMinY;
	private int scaleSize;
	/**
	 * Smooth-lighting value per vertex, written by computeFaceLighting only for vertices that
	 * touch at least one smooth face.
	 */
	int[] faceBrightness;
	static int allocateArraysCalls;
	static int rotateVerticesCalls;
	/**
	 * Result of the last clip test in project; false means the projection arrays were left as they
	 * were.
	 */
	boolean isRendering;
	private int scaleSpeed;
	static int drawTexturedTriangleCalls;
	/**
	 * projectedX and projectedY hold the perspective results from project: (x << shift) / z, or x
	 * << shift when z is below nearZ.
	 */
	int[] projectedX;
	int[] projectedY;
	static int mergeModelsCalls;
	static int setRotationCalls;
	static int setOffsetCalls;
	/**
	 * Index lists per face, null until addFace or a loader fills them; addFace stores the caller's
	 * array itself.
	 */
	int[][] faceVertexIndices;
	static int allocateVertexArraysCalls;
	static int projectCalls;
	private int[] normalY;
	private int shiftX;
	int[] origX;
	static int copyWithFlagsCalls;
	boolean isLit;
	int[] faceSkin;
	static int splitModelCalls;
	int[] faceGroup;
	private int shiftY;
	static int addFaceCalls;
	static int logMessageCalls;
	/**
	 * When true, lighting calls store only viewScale and shadeLevel and leave light values
	 * untouched.
	 */
	private boolean isFrozen;
	private int scaleXZ;
	private int scaleYZ;
	/**
	 * Per face: defaultValue marks a smooth face lit per vertex through faceBrightness; any other
	 * value is the flat light value computed for that face.
	 */
	int[] faceLightLevel;
	private int scaleZDefault;
	int selectedFace;
	static int resetStateCalls;
	static int copyCalls;
	int[] origZ;
	/**
	 * Glyph header offsets indexed by character code, filled by the static initializer.
	 */
	static int[] charCodeTable = new int[256];
	private int[] maxZ;
	/**
	 * For each face, a list of integers carried through merges; a merge of several models prefixes
	 * each list with the source model's index.
	 */
	private int[][] faceSubsets;
	private int boundMaxZ;
	/**
	 * Face capacity; addFace returns -1 once faceCount reaches it.
	 */
	private int maxFaces;
	static int[] tempBuffer;
	static String[] labelTable;
	static int findOrAddVertexCalls;
	static int setLightDirectionCalls;
	static int renderGlyphCalls;
	static int setLightSourceCalls;
	/**
	 * Cursor into the buffer that readSmallInt is reading; callers reset it to 0 before each new
	 * buffer.
	 */
	private int readPos;

	/**
	 * Adds cross-axis terms. Each enabled term adds another axis times its factor over 256. Terms
	 * run in order, so later ones see axes already changed: zByX uses x after xByY and xByZ.
	 */
	private final void mixVertices(int yByZ, int xByZ, int check, int zByY,
			int yByX, int xByY, int zByX) {
		try {
			if (check != 331818504)
				dirtyFlag = 98;
			for (int vertex = 0; vertex < vertexCount; vertex++) {
				// Example for xByY of 128: x 100 and y 200 give 100 + (200 * 128 >> 8) = 200.
				if (xByY != 0)
					vertexX[vertex] += (vertexY[vertex] * xByY) >> 8;
				if (zByY != 0)
					vertexZ[vertex] += (vertexY[vertex] * zByY) >> 8;
				if (xByZ != 0)
					vertexX[vertex] += (vertexZ[vertex] * xByZ) >> 8;
				if (yByZ != 0)
					vertexY[vertex] += (vertexZ[vertex] * yByZ) >> 8;
				if (zByX != 0)
					vertexZ[vertex] += (vertexX[vertex] * zByX) >> 8;
				if (yByX != 0)
					vertexY[vertex] += (vertexX[vertex] * yByX) >> 8;
			}
			mixVerticesCalls++;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.Q(" + yByZ + ',' + xByZ + ',' + check + ',' + zByY + ','
							+ yByX + ',' + xByY + ',' + zByX + ')'));
		}
	}

	/**
	 * Copies the other model's angles and offsets, but not its scale factors, then derives this
	 * model's transform level and marks it dirty so the next prepareVertices applies them.
	 */
	final void copyFrom(byte check, Model3D other) {
		try {
			angleX = other.angleX;
			angleY = other.angleY;
			shiftY = other.shiftY;
			shiftX = other.shiftX;
			if (check != -114)
				splitModel(80, true, 92, (byte) 56, -62, -16, -89, 61, 52);
			angleZ = other.angleZ;
			offsetY = other.offsetY;
			copyFromCalls++;
			updateRenderState((byte) -75);
			dirtyFlag = 1;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, ("t.E(" + check + ','
					+ ((other != null) ? "{...}" : "null") + ')'));
		}
	}

	/**
	 * Lights faces against the vector (lightX, lightY, lightZ), dividing its dot product with
	 * the 256-long normal by viewScale * radius / 256. Frozen models keep their values. Example
	 * with viewScale 512 and radius 256: the divisor is 512, and a normal (0, 256, 0) with
	 * lightY 155 gives 39680 / 512 = 77.
	 */
	private final void computeFaceLighting(int check) {
		try {
			computeFaceLightingCalls++;
			if (isFrozen)
				return;
			if (check != 9)
				copyFaces(true, 35, null, -20, null);
			int scale = viewScale * radius >> 8;
			// flat-lit faces get one value per face
			for (int face = 0; face < faceCount; face++) {
				if (faceLightLevel[face] != defaultValue)
					faceLightLevel[face] = (normalX[face] * lightX
							+ (lightY * normalY[face] + normalZ[face] * lightZ))
							/ scale;
			}
			// Per-vertex sums and counts are fresh arrays on each call, so the result does not
			// depend on the previous lighting pass.
			int[] sumX = new int[vertexCount];
			int[] sumY = new int[vertexCount];
			int[] sumZ = new int[vertexCount];
			int[] counts = new int[vertexCount];
			for (int vertex = 0; vertex < vertexCount; vertex++) {
				sumX[vertex] = 0;
				sumY[vertex] = 0;
				sumZ[vertex] = 0;
				counts[vertex] = 0;
			}
			// smooth-lit faces average the normals of the faces around each vertex
			for (int face = 0; face < faceCount; face++) {
				if (defaultValue == faceLightLevel[face]) {
					for (int k = 0; k < faceVertexCount[face]; k++) {
						int vertex = faceVertexIndices[face][k];
						sumX[vertex] += normalX[face];
						sumY[vertex] += normalY[face];
						sumZ[vertex] += normalZ[face];
						counts[vertex]++;
					}
				}
			}
			// A vertex used only by flat faces has a count of 0 and keeps its old faceBrightness.
			// Example with the default light and scale 512: a vertex shared by smooth faces with
			// normals (0,256,0) and (256,0,0) gets (180*256 + 155*256) / 1024 = 83.
			for (int vertex = 0; vertex < vertexCount; vertex++) {
				if (counts[vertex] > 0)
					faceBrightness[vertex] = (lightZ * sumZ[vertex]
							+ lightX * sumX[vertex] + sumY[vertex] * lightY)
							/ (scale * counts[vertex]);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "t.C(" + check + ')');
		}
	}

	/**
	 * Drops trailing faces and vertices by lowering the counts only; array contents stay in place,
	 * and counts below zero are clamped to 0. Example: 10 faces minus 4 leaves faces 0 to 5 in
	 * use.
	 */
	final void shrinkFaces(int vertexDelta, int faceDelta, boolean flag) {
		try {
			shrinkFacesCalls++;
			if (!flag)
				scaleXZ = 40;
			faceCount -= faceDelta;
			vertexCount -= vertexDelta;
			if (faceCount < 0)
				faceCount = 0;
			if (vertexCount < 0)
				vertexCount = 0;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.V(" + vertexDelta + ',' + faceDelta + ',' + flag + ')'));
		}
	}

	/**
	 * Adds the same offset to every working vertex; prepareVertices runs it last, after rotation,
	 * scaling and mixing.
	 */
	private final void translateVertices(int dx, byte check, int dz, int dy) {
		try {
			translateVerticesCalls++;
			if (check <= 64)
				findOrAddVertex(-119, -62, 49, 25);
			for (int vertex = 0; vertex < vertexCount; vertex++) {
				vertexX[vertex] += dx;
				vertexY[vertex] += dy;
				vertexZ[vertex] += dz;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.L(" + dx + ',' + check + ',' + dz + ',' + dy + ')'));
		}
	}

	/**
	 * Builds each face normal from the cross product of its first two edges, scaled to length
	 * about 256, then relights the model; frozen opaque models skip this because they have no
	 * normal arrays.
	 */
	private final void computeFaceNormals(int check) {
		try {
			computeFaceNormalsCalls++;
			if (isFrozen && isOpaque)
				return;
			if (check != 65536)
				computeFaceNormals(-126);
			for (int face = 0; face < faceCount; face++) {
				int[] indices = faceVertexIndices[face];
				int x0 = vertexX[indices[0]];
				int y0 = vertexY[indices[0]];
				int z0 = vertexZ[indices[0]];
				int dx1 = vertexX[indices[1]] - x0;
				int dy1 = vertexY[indices[1]] - y0;
				int dz1 = vertexZ[indices[1]] - z0;
				int dx2 = vertexX[indices[2]] - x0;
				int dy2 = vertexY[indices[2]] - y0;
				int dz2 = vertexZ[indices[2]] - z0;
				// Cross product of edge 0-1 and edge 0-2. Example: edges (10,0,0) and (0,10,0)
				// give (0,0,100).
				int nx = dy1 * dz2 - dy2 * dz1;
				int ny = dz1 * dx2 - dx1 * dz2;
				int nz = dx1 * dy2 - dy1 * dx2;
				// keep the squares below int overflow
				while (nx > 8192 || ny > 8192 || nz > 8192 || nx < -8192
						|| ny < -8192 || nz < -8192) {
					ny >>= 1;
					nz >>= 1;
					nx >>= 1;
				}
				// The length is 256 times the vector length, so dividing 65536 times a component
				// by it leaves about 256 along the normal. Example: ny 100 gives length 25600 and
				// normalY 100 * 65536 / 25600 = 256.
				int length = (int) (256.0 * Math.sqrt(ny * ny + (nx * nx + nz * nz)));
				// A degenerate face with all components zero would divide by zero, so the length
				// is forced to at least 1 and its normal becomes (0,0,0).
				if (length <= 0)
					length = 1;
				normalX[face] = nx * 65536 / length;
				normalY[face] = ny * 65536 / length;
				normalZ[face] = 65535 * nz / length;
				faceTexture[face] = -1;
			}
			// Each normal recomputation also refreshes the light values through
			// computeFaceLighting.
			computeFaceLighting(check - 65527);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, ("t.T(" + check + ')'));
		}
	}

	/**
	 * Reads an int from data at offset through TextUtil.readInt; the wrapper adds only the call
	 * count and error context.
	 */
	static final int readPackedInt(byte check, int offset, byte[] data) {
		try {
			readPackedIntCalls++;
			if (check != -24)
				attachModel(null, 71, 77);
			return TextUtil.readInt(offset, data, 255);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.F(" + check + ',' + offset + ',' + ((data != null) ? "{...}"
							: "null") + ')'));
		}
	}

	/**
	 * Splits the model into cellCount new models by where each face's average original x and z
	 * fall on a grid of cellWidth by cellDepth cells, columns cells per row. The average must land
	 * on a cell in range: integer division rounds toward zero, and an index outside 0..cellCount-1
	 * throws.
	 */
	final Model3D[] splitModel(int columns, boolean fixedPoints, int cellWidth, byte check,
			int cellCount, int unusedWidth, int unusedDepth, int vertexLimit, int cellDepth) {
		try {
			// Bakes the current transform into the original positions first, because the cell
			// tests and copies below read origX and origZ.
			resetState((byte) 107);
			splitModelCalls++;
			int[] vertexTotals = new int[cellCount];
			int[] faceTotals = new int[cellCount];
			if (check <= 104)
				return null;
			for (int cell = 0; cell < cellCount; cell++) {
				vertexTotals[cell] = 0;
				faceTotals[cell] = 0;
			}
			// First pass only counts vertex uses and faces per cell, to size the new models.
			for (int face = 0; face < faceCount; face++) {
				int sumX = 0;
				int sumZ = 0;
				int count = faceVertexCount[face];
				int[] indices = faceVertexIndices[face];
				for (int k = 0; k < count; k++) {
					sumZ += origZ[indices[k]];
					sumX += origX[indices[k]];
				}
				// Example: three vertices with x sum 900 and z sum 1800, cellWidth 100, cellDepth
				// 200 and columns 4 give 1800/600 * 4 + 900/300 = 12 + 3 = cell 15.
				int cell = (sumZ / (count * cellDepth) * columns + sumX
						/ (count * cellWidth));
				vertexTotals[cell] += count;
				faceTotals[cell]++;
			}
			Model3D[] models = new Model3D[cellCount];
			for (int cell = 0; cell < cellCount; cell++) {
				// The vertex totals count shared vertices once per face, so they overstate the
				// need; vertexLimit caps that size.
				if (vertexTotals[cell] > vertexLimit)
					vertexTotals[cell] = vertexLimit;
				// Cells are shared, opaque, frozen and compact, so they get no per-face boxes, no
				// normals and no projection arrays until the loop below.
				models[cell] = new Model3D(vertexTotals[cell], faceTotals[cell], true, true,
						true, fixedPoints, true);
				models[cell].viewScale = viewScale;
				models[cell].shadeLevel = shadeLevel;
			}
			for (int face = 0; face < faceCount; face++) {
				int sumX = 0;
				int sumZ = 0;
				int count = faceVertexCount[face];
				int[] indices = faceVertexIndices[face];
				for (int k = 0; k < count; k++) {
					sumZ += origZ[indices[k]];
					sumX += origX[indices[k]];
				}
				int cell = (sumZ / (cellDepth * count) * columns + sumX
						/ (cellWidth * count));
				// Second pass copies each face into its cell; copyFaces merges repeated positions
				// through findOrAddVertex.
				copyFaces(false, face, models[cell], count, indices);
			}
			// Compact cells skipped projection arrays, so they are sized here to the final
			// deduplicated vertex count.
			for (int cell = 0; cell < cellCount; cell++)
				models[cell].allocateVertexArrays(-29281);
			return models;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.P(" + columns + ',' + fixedPoints + ',' + cellWidth + ',' + check + ','
							+ cellCount + ',' + unusedWidth + ',' + unusedDepth + ',' + vertexLimit
							+ ',' + cellDepth + ')'));
		}
	}

	/**
	 * Sets faceCount directly and empties the vertex list; the face arrays and their capacity stay
	 * unchanged.
	 */
	final void setFaceCount(int faceCount) {
		try {
			vertexCount = 0;
			setFaceCountCalls++;
			this.faceCount = faceCount;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "t.EA(" + faceCount + ')');
		}
	}

	/**
	 * Appends a face and returns its index, or -1 when maxFaces faces are already present; marks
	 * the model dirty so normals and bounds are rebuilt.
	 */
	final int addFace(int[] indices, int check, int shade, int count, int skin) {
		try {
			addFaceCalls++;
			if (faceCount >= maxFaces)
				return -1;
			faceVertexCount[faceCount] = count;
			faceVertexIndices[faceCount] = indices;
			faceShade[faceCount] = shade;
			faceSkin[faceCount] = skin;
			if (check < 22)
				boundMinX = 118;
			dirtyFlag = 1;
			return faceCount++;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.W(" + ((indices != null) ? "{...}" : "null") + ',' + check + ','
							+ shade + ',' + count + ',' + skin + ')'));
		}
	}

	/**
	 * Decodes one value from three bytes at readPos, after skipping any CR or LF bytes, and
	 * advances readPos past them.
	 */
	private final int readSmallInt(boolean clearTextures, byte[] data) {
		try {
			// skip line breaks
			while (data[readPos] == 10 || data[readPos] == 13)
				readPos++;
			readSmallIntCalls++;
			if (clearTextures)
				faceTexture = null;
			int high = Graphics2.decodeTable[data[readPos++] & 0xff];
			int middle = Graphics2.decodeTable[data[readPos++] & 0xff];
			// The three lookups combine as base-64 digits minus 131072. Example: lookups 32, 0 and
			// 0 give 131072 - 131072 = 0, and 33, 0 and 1 give 135169 - 131072 = 4097.
			int value = ((Graphics2.decodeTable[data[readPos++] & 0xff]) + 64 * middle
					+ 4096 * high - 131072);
			// 123456 is the encoded "no value" marker and comes back as defaultValue.
			if (value == 123456)
				value = defaultValue;
			return value;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.MA(" + clearTextures + ','
							+ ((data != null) ? "{...}" : "null") + ')'));
		}
	}

	/**
	 * Rasterizes one character with AWT, trims the blank border and stores a nine-byte header at
	 * glyph * 9 in FontCache.glyphData, with the trimmed pixels appended at FontBuilder.offset.
	 * Returns false, with nothing stored, when no image can be made or the pixel grab is
	 * interrupted.
	 */
	static final boolean renderGlyph(int glyph, char c, FontMetrics fontmetrics,
			boolean bold, ContentChecker component, boolean clearScratch, Font font,
			int fontIndex) {
		try {
			renderGlyphCalls++;
			int width = fontmetrics.charWidth(c);
			int advance = width;
			// Bold widens the cell by one pixel for letters whose second drawing would run past
			// the right edge; advance keeps the unwidened width.
			if (bold) {
				try {
					if (c == 'f' || c == 't' || c == 'w' || c == 'v'
							|| c == 'k' || c == 'x' || c == 'y' || c == 'A'
							|| c == 'V' || c == 'W')
						width++;
					// A bold slash is drawn once only.
					if (c == '/')
						bold = false;
				} catch (Exception exception) {
				}
			}
			int ascent = fontmetrics.getMaxAscent();
			// Subtracting the negated descent adds it, so the image height is maxAscent +
			// maxDescent.
			int height = fontmetrics.getMaxAscent() - -fontmetrics
					.getMaxDescent();
			int lineHeight = fontmetrics.getHeight();
			Image image = component.createImage(width, height);
			if (image == null)
				return false;
			Graphics graphics = image.getGraphics();
			graphics.setColor(Color.black);
			graphics.fillRect(0, 0, width, height);
			graphics.setColor(Color.white);
			graphics.setFont(font);
			// The baseline sits at y = ascent, so row 0 is the top of the tallest glyph.
			graphics.drawString(String.valueOf(c), 0, ascent);
			if (bold)
				graphics.drawString(String.valueOf(c), 1, ascent);
			int[] pixels = new int[height * width];
			PixelGrabber pixelgrabber = (new PixelGrabber(image, 0, 0, width,
					height, pixels, 0, width));
			try {
				pixelgrabber.grabPixels();
			} catch (InterruptedException interruptedexception) {
				return false;
			}
			image.flush();
			// These defaults survive when no lit pixel is found, so a blank character such as a
			// space keeps its whole width-by-height box.
			int left = 0;
			int top = 0;
			int right = width;
			int bottom = height;
			// trim the empty border around the glyph
			scanTop:
			for (int row = 0; row < height; row++) {
				for (int col = 0; col < width; col++) {
					if ((0xffffff & pixels[col + width * row]) != 0) {
						top = row;
						break scanTop;
					}
				}
			}
			scanLeft:
			for (int col = 0; col < width; col++) {
				for (int row = 0; row < height; row++) {
					if ((pixels[col + row * width] & 0xffffff) != 0) {
						left = col;
						break scanLeft;
					}
				}
			}
			scanBottom:
			for (int row = height - 1; row >= 0; row--) {
				for (int col = 0; col < width; col++) {
					if ((0xffffff & pixels[col + width * row]) != 0) {
						bottom = row + 1;
						break scanBottom;
					}
				}
			}
			if (clearScratch)
				scratchBuffer = null;
			scanRight:
			for (int col = width - 1; col >= 0; col--) {
				for (int row = 0; row < height; row++) {
					if ((pixels[col + width * row] & 0xffffff) != 0) {
						right = col + 1;
						break scanRight;
					}
				}
			}
			// Header bytes 0 to 2 hold the pixel offset: byte 0 is FontBuilder.offset / 16384, and
			// bytes 1 and 2 are offset / 128 and offset passed through DataUnpacker.bitAnd with
			// 127.
			FontCache.glyphData[glyph * 9] = (byte) (FontBuilder.offset / 16384);
			FontCache.glyphData[9 * glyph + 1] = (byte) DataUnpacker.bitAnd(127, FontBuilder.offset / 128);
			FontCache.glyphData[9 * glyph + 2] = (byte) DataUnpacker.bitAnd(FontBuilder.offset, 127);
			// Bytes 3 to 8: trimmed width, trimmed height, left trim, distance from the trimmed
			// top to the baseline, advance width and line height.
			FontCache.glyphData[glyph * 9 + 3] = (byte) (right - left);
			FontCache.glyphData[glyph * 9 + 4] = (byte) (bottom - top);
			FontCache.glyphData[9 * glyph + 5] = (byte) left;
			FontCache.glyphData[glyph * 9 + 6] = (byte) (ascent - top);
			FontCache.glyphData[glyph * 9 + 7] = (byte) advance;
			FontCache.glyphData[8 + glyph * 9] = (byte) lineHeight;
			// Pixels are appended row by row from the trimmed box, and FontBuilder.offset advances
			// by width times height.
			for (int row = top; row < bottom; row++) {
				for (int col = left; col < right; col++) {
					// Only the low byte of each ARGB pixel is kept; the text is white on black, so
					// it measures coverage.
					int value = 0xff & pixels[col + row * width];
					// Any level strictly between 30 and 230 counts as antialiasing and marks the
					// font as smoothed.
					if (value > 30 && value < 230)
						ResourceLoader.fontSmoothed[fontIndex] = true;
					FontCache.glyphData[FontBuilder.offset++] = (byte) value;
				}
			}
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.M(" + glyph + ',' + c + ','
							+ ((fontmetrics != null) ? "{...}" : "null") + ','
							+ bold + ',' + ((component != null) ? "{...}" : "null")
							+ ',' + clearScratch + ','
							+ ((font != null) ? "{...}" : "null") + ','
							+ fontIndex + ')'));
		}
	}

	/**
	 * Shows string, the status message, " - " and the percentage on the loading display; Java
	 * string concatenation prints a null string as "null".
	 */
	static final void logMessage(int check, String string, int percent) {
		try {
			logMessageCalls++;
			if (check > -44)
				tempBuffer = null;
			Graphics2.loadingDisplay.drawProgress(0, (string + ContentChecker.statusMessage + " - "
					+ percent + "%"), SceneRenderer.frameCount);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.I(" + check + ','
							+ ((string != null) ? "{...}" : "null") + ','
							+ percent + ')'));
		}
	}

	/**
	 * Allocates every per-face and per-vertex array to the given capacities and resets the
	 * transform to identity; the flag fields must be set before this call, because they decide
	 * which arrays exist.
	 */
	private final void allocateArrays(int maxFaces, int faceCount, int maxVertices) {
		try {
			faceVertexIndices = new int[maxFaces][];
			faceSkin = new int[maxFaces];
			faceGroup = new int[maxFaces];
			allocateArraysCalls++;
			// Compact models get no projection arrays, so project cannot run on them until
			// allocateVertexArrays is called.
			if (!isCompact) {
				projectedY = new int[maxVertices];
				viewZ = new int[maxVertices];
				screenX = new int[maxVertices];
				projectedX = new int[maxVertices];
				screenY = new int[maxVertices];
			}
			origY = new int[maxVertices];
			faceShade = new int[maxFaces];
			origZ = new int[maxVertices];
			origX = new int[maxVertices];
			faceBrightness = new int[maxVertices];
			faceTexture = new int[maxFaces];
			faceFlag = new byte[maxVertices];
			faceVertexCount = new int[maxFaces];
			if (!isFixedPoints) {
				faceAlphaBytes = new byte[maxFaces];
				faceTransparency = new int[maxFaces];
			}
			faceLightLevel = new int[maxFaces];
			lightingState = 0;
			shiftX = 0;
			shiftY = 0;
			offsetY = 0;
			// Per-face boxes exist only for non-opaque models, matching the guard in
			// computeBounds.
			if (!isOpaque) {
				minZ = new int[maxFaces];
				maxZ = new int[maxFaces];
				minY = new int[maxFaces];
				maxY = new int[maxFaces];
				minX = new int[maxFaces];
				maxX = new int[maxFaces];
			}
			vertexCount = 0;
			// Shared models transform their original positions in place.
			if (isShared) {
				vertexY = origY;
				vertexX = origX;
				vertexZ = origZ;
			} else {
				vertexX = new int[maxVertices];
				vertexY = new int[maxVertices];
				vertexZ = new int[maxVertices];
			}
			// 256 is the unit factor for all scale fields, and angles of 0 skip rotation.
			scaleSize = 256;
			scaleSpeed = 256;
			scaleXZ = 256;
			scaleZDefault = 256;
			scaleZ = 256;
			scaleY = 256;
			this.faceCount = faceCount;
			this.maxFaces = maxFaces;
			angleY = 0;
			angleX = 0;
			angleZ = 0;
			scaleXY = 256;
			scaleYZ = 256;
			scaleW = 256;
			// Normals are skipped only when the model is both frozen and opaque, the same case in
			// which computeFaceNormals returns at once.
			if (!isFrozen || !isOpaque) {
				normalY = new int[maxFaces];
				normalX = new int[maxFaces];
				normalZ = new int[maxFaces];
			}
			this.maxVertices = maxVertices;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.B(" + maxFaces + ',' + faceCount + ',' + maxVertices + ')'));
		}
	}

	/**
	 * Returns the index of the first vertex with exactly this original position, or appends a new
	 * one; returns -1 when it is full. The search is linear, so loading n vertices costs O(n
	 * squared) comparisons.
	 */
	final int findOrAddVertex(int y, int x, int z, int check) {
		try {
			findOrAddVertexCalls++;
			for (int vertex = 0; vertex < vertexCount; vertex++) {
				if (x == origX[vertex] && y == origY[vertex]
						&& z == origZ[vertex])
					return vertex;
			}
			if (vertexCount >= maxVertices)
				return -1;
			origX[vertexCount] = x;
			if (check != 22721)
				drawTexturedTriangle(-115, -14, 80, 30, (byte) -76, null, -72,
						-66, 90, 85, 50, 64, -95, null, 71);
			origY[vertexCount] = y;
			origZ[vertexCount] = z;
			return vertexCount++;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.D(" + y + ',' + x + ',' + z + ',' + check
							+ ')'));
		}
	}

	/**
	 * Sizes the five projection arrays to the current vertexCount, replacing any earlier arrays.
	 */
	private final void allocateVertexArrays(int check) {
		try {
			if (check != -29281)
				allocateVertexArrays(96);
			projectedY = new int[vertexCount];
			screenX = new int[vertexCount];
			viewZ = new int[vertexCount];
			screenY = new int[vertexCount];
			allocateVertexArraysCalls++;
			projectedX = new int[vertexCount];
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "t.H(" + check + ')');
		}
	}

	/**
	 * Rotates working vertices with 15-bit fixed-point sin and cos from Graphics2.sinCosTable,
	 * cosine read 256 entries after sine, in the order z (x-y plane), x (y-z plane), y (x-z
	 * plane); a zero angle skips its rotation.
	 */
	private final void rotateVertices(int xRotation, int zRotation, int check,
			int yRotation) {
		try {
			rotateVerticesCalls++;
			int guard = -53 % ((-72 - check) / 51);
			for (int vertex = 0; vertex < vertexCount; vertex++) {
				if (zRotation != 0) {
					int sin = Graphics2.sinCosTable[zRotation];
					int cos = Graphics2.sinCosTable[256 + zRotation];
					// The double minus is addition: new x = (sin * y + cos * x) >> 15, and y uses
					// the old x before it is replaced.
					int rotated = (sin * vertexY[vertex]
							- -(cos * vertexX[vertex]) >> 15);
					vertexY[vertex] = (cos * vertexY[vertex] - sin
							* vertexX[vertex]) >> 15;
					vertexX[vertex] = rotated;
				}
				if (xRotation != 0) {
					int cos = Graphics2.sinCosTable[256 + xRotation];
					int sin = Graphics2.sinCosTable[xRotation];
					int rotated = ((cos * vertexY[vertex])
							+ -(sin * vertexZ[vertex]) >> 15);
					vertexZ[vertex] = ((sin * vertexY[vertex])
							- -(cos * vertexZ[vertex])) >> 15;
					vertexY[vertex] = rotated;
				}
				if (yRotation != 0) {
					int cos = Graphics2.sinCosTable[yRotation + 256];
					int sin = Graphics2.sinCosTable[yRotation];
					int rotated = ((sin * vertexZ[vertex])
							+ (cos * vertexX[vertex]) >> 15);
					vertexZ[vertex] = ((cos * vertexZ[vertex])
							+ -(sin * vertexX[vertex])) >> 15;
					vertexX[vertex] = rotated;
				}
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.A(" + xRotation + ',' + zRotation + ',' + check + ',' + yRotation
							+ ')'));
		}
	}

	/**
	 * Copies one face into target, mapping each of its vertices through target.findOrAddVertex on
	 * original positions and copying that vertex's brightness and flag, then the face's shade,
	 * skin, light level, texture and group.
	 */
	private final void copyFaces(boolean log, int face, Model3D target, int count,
			int[] indices) {
		try {
			copyFacesCalls++;
			int[] newIndices = new int[count];
			for (int k = 0; k < count; k++) {
				int vertex = newIndices[k] = target.findOrAddVertex(origY[indices[k]],
						origX[indices[k]], origZ[indices[k]], 22721);
				target.faceBrightness[vertex] = faceBrightness[indices[k]];
				target.faceFlag[vertex] = faceFlag[indices[k]];
			}
			int index = target.addFace(newIndices, 30, faceShade[face],
					count, faceSkin[face]);
			if (log)
				logMessage(-33, null, 66);
			// Transparency arrays exist only on models that are not fixed-point, so it is copied
			// only when both sides have them.
			if (!target.isFixedPoints && !isFixedPoints)
				target.faceTransparency[index] = faceTransparency[face];
			target.faceLightLevel[index] = faceLightLevel[face];
			target.faceTexture[index] = faceTexture[face];
			target.faceGroup[index] = faceGroup[face];
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.K(" + log + ',' + face + ','
							+ ((target != null) ? "{...}" : "null") + ',' + count
							+ ',' + ((indices != null) ? "{...}" : "null") + ')'));
		}
	}

	/**
	 * Applies any pending transform, then makes the transformed positions the new originals and
	 * resets every transform field to identity, so later transforms start from the baked shape.
	 */
	private final void resetState(byte check) {
		try {
			prepareVertices(66);
			resetStateCalls++;
			for (int i = 0; i < vertexCount; i++) {
				origX[i] = vertexX[i];
				origY[i] = vertexY[i];
				origZ[i] = vertexZ[i];
			}
			lightingState = 0;
			scaleSize = 256;
			scaleSpeed = 256;
			scaleXZ = 256;
			scaleZDefault = 256;
			scaleZ = 256;
			scaleY = 256;
			angleY = 0;
			angleX = 0;
			angleZ = 0;
			scaleXY = 256;
			scaleYZ = 256;
			scaleW = 256;
			if (check != 107)
				screenY = null;
			shiftX = 0;
			shiftY = 0;
			offsetY = 0;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "t.LA(" + check + ')');
		}
	}

	/**
	 * Adds to the current offsets, unlike setOffset, which replaces them.
	 */
	final void addOffset(int deltaShiftY, int deltaShiftX, int check, int deltaOffsetY) {
		try {
			shiftX += deltaShiftX;
			if (check != 19006)
				angleZ = 51;
			offsetY += deltaOffsetY;
			addOffsetCalls++;
			shiftY += deltaShiftY;
			updateRenderState((byte) -105);
			dirtyFlag = 1;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.AA(" + deltaShiftY + ',' + deltaShiftX + ',' + check + ','
							+ deltaOffsetY + ')'));
		}
	}

	/**
	 * Fills length pixels of dest from destPos with perspective-correct texels: exact u and v are
	 * computed by dividing the numerators by depth every 16 pixels and stepped linearly in
	 * between, with light applied as a right shift of each texel.
	 */
	static final void drawTexturedTriangle(int uNumerator, int depth, int length,
			int depthStep, byte check, int[] dest, int vNumerator, int vNumeratorStep,
			int shade, int u, int v, int destPos, int shadeStep, int[] texture,
			int uNumeratorStep) {
		try {
			drawTexturedTriangleCalls++;
			if (length <= 0)
				return;
			int nextU = 0;
			if (check <= 43)
				tempBuffer = null;
			int nextV = 0;
			int shift = 0;
			// A depth of 0 leaves the u and v arguments as the starting sample.
			if (depth != 0) {
				v = vNumerator / depth << 7;
				u = uNumerator / depth << 7;
			}
			depth += depthStep;
			uNumerator += uNumeratorStep;
			vNumerator += vNumeratorStep;
			// u is clamped to 0..16256, which is 127 * 128, so u >> 7 stays within 0..127.
			if (u < 0)
				u = 0;
			else if (u > 16256)
				u = 16256;
			if (depth != 0) {
				nextV = vNumerator / depth << 7;
				nextU = uNumerator / depth << 7;
			}
			if (nextU >= 0) {
				if (nextU > 16256)
					nextU = 16256;
			} else {
				nextU = 0;
			}
			// The difference between the two exact samples, divided by 16 with >> 4, gives the
			// per-pixel step.
			int vStep = nextV - v >> 4;
			int uStep = nextU - u >> 4;
			// 16 pixels per block, with the shade refreshed every 4 pixels
			for (int blocks = length >> 4; blocks > 0; blocks--) {
				// Bits 0x600000 of shade, shifted down by the >> 7, add 0, 16384, 32768 or 49152
				// to the texel index, choosing one of four 16384-entry blocks of texture; shade >>
				// 23 is the right shift applied to each texel.
				u += 0x600000 & shade;
				int shift1 = shade >> 23;
				dest[destPos++] = texture[(u >> 7) + DataUnpacker.bitAnd(v, 16256)] >>> shift1;
				shade += shadeStep;
				u += uStep;
				v += vStep;
				dest[destPos++] = texture[(u >> 7) + DataUnpacker.bitAnd(v, 16256)] >>> shift1;
				v += vStep;
				u += uStep;
				dest[destPos++] = texture[DataUnpacker.bitAnd(v, 16256) + (u >> 7)] >>> shift1;
				u += uStep;
				v += vStep;
				dest[destPos++] = texture[DataUnpacker.bitAnd(v, 16256) - -(u >> 7)] >>> shift1;
				int nextPosition = u + uStep;
				v += vStep;
				int shift2 = shade >> 23;
				// Every four pixels u is rebuilt from its low 14 bits plus the current shade
				// block, and shade advances by one step.
				u = (0x600000 & shade) + (0x3fff & nextPosition);
				shade += shadeStep;
				dest[destPos++] = texture[DataUnpacker.bitAnd(16256, v) + (u >> 7)] >>> shift2;
				v += vStep;
				u += uStep;
				dest[destPos++] = texture[DataUnpacker.bitAnd(v, 16256) + (u >> 7)] >>> shift2;
				v += vStep;
				u += uStep;
				dest[destPos++] = texture[(u >> 7) + DataUnpacker.bitAnd(v, 16256)] >>> shift2;
				v += vStep;
				u += uStep;
				dest[destPos++] = texture[DataUnpacker.bitAnd(v, 16256) + (u >> 7)] >>> shift2;
				v += vStep;
				u = (shade & 0x600000) + (u + uStep & 0x3fff);
				int shift3 = shade >> 23;
				shade += shadeStep;
				dest[destPos++] = texture[DataUnpacker.bitAnd(16256, v) + (u >> 7)] >>> shift3;
				v += vStep;
				u += uStep;
				dest[destPos++] = texture[(u >> 7) + DataUnpacker.bitAnd(16256, v)] >>> shift3;
				v += vStep;
				u += uStep;
				dest[destPos++] = texture[(u >> 7) + DataUnpacker.bitAnd(16256, v)] >>> shift3;
				v += vStep;
				u += uStep;
				dest[destPos++] = texture[DataUnpacker.bitAnd(16256, v) - -(u >> 7)] >>> shift3;
				int lastPosition = u + uStep;
				v += vStep;
				shift = shade >> 23;
				u = (0x600000 & shade) + (lastPosition & 0x3fff);
				dest[destPos++] = texture[DataUnpacker.bitAnd(v, 16256) + (u >> 7)] >>> shift;
				shade += shadeStep;
				v += vStep;
				u += uStep;
				dest[destPos++] = texture[DataUnpacker.bitAnd(v, 16256) - -(u >> 7)] >>> shift;
				v += vStep;
				u += uStep;
				dest[destPos++] = texture[(u >> 7) + DataUnpacker.bitAnd(16256, v)] >>> shift;
				u += uStep;
				v += vStep;
				dest[destPos++] = texture[(u >> 7) + DataUnpacker.bitAnd(v, 16256)] >>> shift;
				// After each block of 16 the next exact sample is computed and clamped, and new
				// steps are derived.
				uNumerator += uNumeratorStep;
				v = nextV;
				u = nextU;
				depth += depthStep;
				vNumerator += vNumeratorStep;
				if (depth != 0) {
					nextV = vNumerator / depth << 7;
					nextU = uNumerator / depth << 7;
				}
				if (nextU < 0)
					nextU = 0;
				else if (nextU > 16256)
					nextU = 16256;
				uStep = nextU - u >> 4;
				vStep = nextV - v >> 4;
			}
			// The last length & 15 pixels use the same steps, refreshing shade on pixels 0, 4, 8
			// and 12.
			for (int pixel = 0; pixel < (0xf & length); pixel++) {
				if ((pixel & 3) == 0) {
					shift = shade >> 23;
					u = (0x3fff & u) + (0x600000 & shade);
					shade += shadeStep;
				}
				dest[destPos++] = texture[DataUnpacker.bitAnd(v, 16256) + (u >> 7)] >>> shift;
				u += uStep;
				v += vStep;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.JA(" + uNumerator + ',' + depth + ',' + length + ',' + depthStep + ','
							+ check + ',' + ((dest != null) ? "{...}" : "null") + ','
							+ vNumerator + ',' + vNumeratorStep + ',' + shade + ',' + u + ','
							+ v + ',' + destPos + ',' + shadeStep + ','
							+ ((texture != null) ? "{...}" : "null") + ',' + uNumeratorStep + ')'));
		}
	}

	/**
	 * Makes a new model with the given flags by merging this model alone and copying its tag;
	 * isLit is not copied. Merging calls resetState on this model, so its pending transform is
	 * baked into its originals.
	 */
	final Model3D copyWithFlags(byte check, boolean opaque, boolean fixedPoints,
			boolean frozen, boolean shared) {
		try {
			copyWithFlagsCalls++;
			Model3D[] models = new Model3D[1];
			if (check < 77)
				angleY = 82;
			models[0] = this;
			Model3D model = new Model3D(models, 1, shared, opaque, frozen, fixedPoints);
			model.tag = tag;
			return model;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.O(" + check + ',' + opaque + ',' + fixedPoints + ',' + frozen + ','
							+ shared + ')'));
		}
	}

	/**
	 * Sets ambient and contrast, chooses flat or smooth lighting for every face, stores the light
	 * vector and relights. Frozen models keep their face values and light vector.
	 */
	final void setLighting(int ambient, int contrast, int lightZ, int lightY,
			int lightX, int check, boolean smooth) {
		try {
			// Example: ambient 32 gives 16 * 32 + 128 = 640, and contrast 10 gives shadeLevel 256
			// - 40 = 216.
			viewScale = 16 * (64 - ambient) + 128;
			shadeLevel = 256 - 4 * contrast;
			setLightingCalls++;
			if (isFrozen)
				return;
			int guard = 85 / ((check + 83) / 32);
			for (int face = 0; face < faceCount; face++) {
				// Smooth faces take defaultValue and get per-vertex light; flat faces take 0 until
				// computeFaceLighting writes their value.
				if (!smooth)
					faceLightLevel[face] = 0;
				else
					faceLightLevel[face] = defaultValue;
			}
			this.lightY = lightY;
			this.lightZ = lightZ;
			this.lightX = lightX;
			// Example: the light (180, 155, 95) has squared length 65450, giving radius 255.
			radius = (int) Math.sqrt(lightZ * lightZ + (lightY * lightY + lightX * lightX));
			computeFaceLighting(9);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.S(" + ambient + ',' + contrast + ',' + lightZ + ',' + lightY + ','
							+ lightX + ',' + check + ',' + smooth + ')'));
		}
	}

	/**
	 * Projects working vertices for a camera at (cameraX, cameraY, cameraZ) with roll, yaw and
	 * pitch read from Graphics2.sinCosTableLarge, cosine read 1024 entries after sine. Transforms
	 * are applied first through prepareVertices.
	 */
	final void project(int cameraZ, int shift, int yaw, int cameraX, int nearZ,
			int check, int pitch, int roll, int cameraY) {
		try {
			prepareVertices(123);
			projectCalls++;
			// Here boundMinZ, boundMinX and boundMinY are the lowest z, x and y, as set by
			// computeBounds.
			if (Camera.clipFarZ >= boundMinZ && TextUtil.clipNearZ <= boundMaxZ
					&& boundMinX <= Viewport.clipMaxX && boundMaxX >= FontCache.clipMinX
					&& Surface.clipMaxY >= boundMinY && boundMaxY >= TextUtil.clipMinY) {
				// At least part of the bounding box is inside all six clip limits, so the vertices
				// are projected.
				isRendering = true;
				int rollSin = 0;
				if (check != -11951)
					shrinkFaces(-112, -79, true);
				int rollCos = 0;
				int pitchSin = 0;
				int pitchCos = 0;
				int yawSin = 0;
				int yawCos = 0;
				if (roll != 0) {
					rollCos = Graphics2.sinCosTableLarge[1024 + roll];
					rollSin = Graphics2.sinCosTableLarge[roll];
				}
				if (yaw != 0) {
					yawSin = Graphics2.sinCosTableLarge[yaw];
					yawCos = Graphics2.sinCosTableLarge[yaw + 1024];
				}
				if (pitch != 0) {
					pitchCos = Graphics2.sinCosTableLarge[pitch + 1024];
					pitchSin = Graphics2.sinCosTableLarge[pitch];
				}
				for (int vertex = 0; vertex < vertexCount; vertex++) {
					// Translation comes first, then roll in the x-y plane, yaw in x-z and pitch in
					// y-z, each in 15-bit fixed point and skipped at angle 0.
					int x = vertexX[vertex] - cameraX;
					int y = vertexY[vertex] - cameraY;
					if (roll != 0) {
						int rotated = rollCos * x + rollSin * y >> 15;
						y = y * rollCos - rollSin * x >> 15;
						x = rotated;
					}
					int z = vertexZ[vertex] - cameraZ;
					if (yaw != 0) {
						int rotated = x * yawCos + yawSin * z >> 15;
						z = yawCos * z - x * yawSin >> 15;
						x = rotated;
					}
					if (pitch != 0) {
						int rotated = pitchCos * y - z * pitchSin >> 15;
						z = y * pitchSin + pitchCos * z >> 15;
						y = rotated;
					}
					// vertices closer than nearZ are not divided by depth
					if (nearZ > z)
						projectedX[vertex] = x << shift;
					else
						projectedX[vertex] = (x << shift) / z;
					// Example with shift 9: x 100 at z 400 gives (100 << 9) / 400 = 128.
					if (nearZ <= z)
						projectedY[vertex] = (y << shift) / z;
					else
						projectedY[vertex] = y << shift;
					screenX[vertex] = x;
					screenY[vertex] = y;
					viewZ[vertex] = z;
				}
				return;
			}
			// Fully outside the clip box, so the projection arrays keep their old values and
			// callers must check isRendering.
			isRendering = false;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.DA(" + cameraZ + ',' + shift + ',' + yaw + ',' + cameraX + ','
							+ nearZ + ',' + check + ',' + pitch + ',' + roll + ','
							+ cameraY + ')'));
		}
	}

	/**
	 * Finds the highest transform stage in use: 4 for any mix factor other than 256, else 3 for
	 * any scale factor other than 256, else 2 for any angle, else 1 for any offset, else 0.
	 */
	private final void updateRenderState(byte check) {
		try {
			updateRenderStateCalls++;
			if (scaleY == 256 && scaleZ == 256 && scaleZDefault == 256 && scaleXZ == 256
					&& scaleSpeed == 256 && scaleSize == 256) {
				if (scaleW == 256 && scaleYZ == 256 && scaleXY == 256) {
					if (check >= -28)
						maxZ = null;
					if (angleZ == 0 && angleX == 0 && angleY == 0) {
						if (offsetY == 0 && shiftY == 0 && shiftX == 0)
							lightingState = 0;
						else
							lightingState = 1;
					} else {
						lightingState = 2;
					}
				} else {
					lightingState = 3;
				}
			} else {
				lightingState = 4;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "t.GA(" + check + ')');
		}
	}

	/**
	 * Appends a vertex without searching for duplicates, unlike findOrAddVertex; returns its
	 * index, or -1 when full.
	 */
	final int addVertex(int y, int x, boolean check, int z) {
		try {
			addVertexCalls++;
			if (vertexCount >= maxVertices)
				return -1;
			origX[vertexCount] = x;
			if (!check)
				return 99;
			origY[vertexCount] = y;
			origZ[vertexCount] = z;
			return vertexCount++;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.OA(" + y + ',' + x + ',' + check + ',' + z + ')'));
		}
	}

	/**
	 * Like setLighting, but viewScale is 1152 - ambientScale * ambient, and the per-face flat or
	 * smooth choice is left as it is. With ambientScale 16 this equals setLighting's 16 * (64 -
	 * ambient) + 128; for example ambient 32 gives 640.
	 */
	final void setLightSource(int ambient, int lightX, int contrast, int lightZ,
			int lightY, int ambientScale) {
		try {
			setLightSourceCalls++;
			viewScale = 1152 - ambientScale * ambient;
			shadeLevel = 256 - 4 * contrast;
			if (isFrozen)
				return;
			this.lightZ = lightZ;
			this.lightY = lightY;
			this.lightX = lightX;
			radius = (int) Math.sqrt(lightX * lightX + lightY * lightY + lightZ * lightZ);
			computeFaceLighting(9);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.J(" + ambient + ',' + lightX + ',' + contrast + ',' + lightZ + ','
							+ lightY + ',' + ambientScale + ')'));
		}
	}

	/**
	 * Copies this model through a one-model merge that keeps its subset lists and copies isLit and
	 * tag; like copyWithFlags, it bakes this model's pending transform.
	 */
	final Model3D copy(byte check) {
		try {
			copyCalls++;
			Model3D[] models = new Model3D[1];
			models[0] = this;
			Model3D model = new Model3D(models, 1);
			model.isLit = isLit;
			if (check != -59)
				scaleVertices(121, 90, -110, -74);
			model.tag = tag;
			return model;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "t.CA(" + check + ')');
		}
	}

	/**
	 * Recomputes bounds from the working vertices. boundMinX, boundMinY and boundMinZ end as the
	 * lowest x, y and z; boundMaxX, boundMaxY and boundMaxZ end as the highest. maxExtent is the
	 * largest single-face span on any axis. Per-face boxes are kept only when isOpaque is false,
	 * since only then are those arrays allocated.
	 */
	private final void computeBounds(byte check) {
		try {
			computeBoundsCalls++;
			if (check != 68)
				resetState((byte) -107);
			boundMaxZ = -999999;
			boundMaxY = -999999;
			boundMaxX = -999999;
			maxExtent = -999999;
			boundMinZ = 999999;
			boundMinY = 999999;
			boundMinX = 999999;
			for (int face = 0; face < faceCount; face++) {
				int[] indices = faceVertexIndices[face];
				int count = faceVertexCount[face];
				int first = indices[0];
				int lowX;
				int highX = lowX = vertexX[first];
				int lowY;
				int highY = lowY = vertexY[first];
				int lowZ;
				int highZ = lowZ = vertexZ[first];
				// Each min and max pair starts at the first vertex, so no vertex can be both lower
				// and higher, and the else-if loses nothing.
				for (int k = 0; k < count; k++) {
					int vertex = indices[k];
					if (vertexZ[vertex] < lowZ)
						lowZ = vertexZ[vertex];
					else if (vertexZ[vertex] > highZ)
						highZ = vertexZ[vertex];
					if (vertexY[vertex] < lowY)
						lowY = vertexY[vertex];
					else if (vertexY[vertex] > highY)
						highY = vertexY[vertex];
					if (vertexX[vertex] < lowX)
						lowX = vertexX[vertex];
					else if (vertexX[vertex] > highX)
						highX = vertexX[vertex];
				}
				if (!isOpaque) {
					minX[face] = lowX;
					maxX[face] = highX;
					minY[face] = lowY;
					maxY[face] = highY;
					minZ[face] = lowZ;
					maxZ[face] = highZ;
				}
				if (highX - lowX > maxExtent)
					maxExtent = highX - lowX;
				if (maxExtent < highY - lowY)
					maxExtent = highY - lowY;
				if (boundMaxY < highY)
					boundMaxY = highY;
				if (highZ > boundMaxZ)
					boundMaxZ = highZ;
				if (highZ - lowZ > maxExtent)
					maxExtent = highZ - lowZ;
				if (lowY < boundMinY)
					boundMinY = lowY;
				if (lowX < boundMinX)
					boundMinX = lowX;
				if (highX > boundMaxX)
					boundMaxX = highX;
				if (boundMinZ > lowZ)
					boundMinZ = lowZ;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, "t.KA(" + check + ')');
		}
	}

	/**
	 * After the first test, seeks TextUtil.idFile to 0 and writes packet.data through it when the
	 * file exists; any exception from the seek or write is swallowed.
	 */
	static final void attachModel(ByteBuffer packet, int check, int value) {
		try {
			if (check <= 48)
				return;
			attachModelCalls++;
			if (TextUtil.idFile != null) {
				try {
					TextUtil.idFile.seek((byte) 102, 0L);
					TextUtil.idFile.write(24, value, packet.data, true);
				} catch (Exception exception) {
				}
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.HA(" + ((packet != null) ? "{...}" : "null") + ',' + check
							+ ',' + value + ')'));
		}
	}

	/**
	 * Angles wrap into 0..255. Example: 250 plus 10 gives 260 & 255 = 4.
	 */
	final void addRotation(int deltaY, int check, int deltaZ, int deltaX) {
		try {
			angleX = angleX - -deltaX & 0xff;
			angleY = angleY - -deltaY & 0xff;
			addRotationCalls++;
			angleZ = 0xff & angleZ + deltaZ;
			updateRenderState((byte) -54);
			dirtyFlag = 1;
			if (check <= 33)
				minX = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.R(" + deltaY + ',' + check + ',' + deltaZ + ',' + deltaX
							+ ')'));
		}
	}

	/**
	 * Replaces the offsets; when prepared is false, pending transforms are applied first.
	 */
	final void setOffset(int offsetY, int shiftX, int shiftY, boolean prepared) {
		try {
			if (!prepared)
				prepareVertices(125);
			this.shiftY = shiftY;
			setOffsetCalls++;
			this.shiftX = shiftX;
			this.offsetY = offsetY;
			updateRenderState((byte) -97);
			dirtyFlag = 1;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.IA(" + offsetY + ',' + shiftX + ',' + shiftY + ',' + prepared
							+ ')'));
		}
	}

	/**
	 * Brings the working vertices in line with the recorded transform: state 2 restores them and
	 * opens the bounds wide, and state 1 restores them, replays the transform stages, then
	 * rebuilds bounds and normals. Both states end at 0, so repeated calls cost nothing.
	 */
	private final void prepareVertices(int check) {
        try {
            if(check < 57) {
                addFace(null, 113, -95, 107, 84);
            }
            if(dirtyFlag == 2)
            {
                dirtyFlag = 0;
                for(int j = 0; j < vertexCount; j++)
                {
                    vertexX[j] = origX[j];
                    vertexY[j] = origY[j];
                    vertexZ[j] = origZ[j];
                }
                // Minimums at -9999999 and maximums at 9999999 make the bounds cover the whole
                // range project compares against, so the model is not culled while its real bounds
                // are unknown.
                boundMinZ = -9999999;
                boundMinY = -9999999;
                boundMinX = -9999999;
                boundMaxZ = 9999999;
                boundMaxY = 9999999;
                boundMaxX = 9999999;
                maxExtent = 9999999;
            }
            else if(dirtyFlag == 1)
            {
                dirtyFlag = 0;
                for(int j = 0; j < vertexCount; j++)
                {
                    vertexX[j] = origX[j];
                    vertexY[j] = origY[j];
                    vertexZ[j] = origZ[j];
                }
                // angleZ is passed as xRotation, angleY as zRotation and angleX as yRotation.
                if(lightingState >= 2)
                    rotateVertices(angleZ, angleY, -126, angleX);
                if(lightingState >= 3)
                    scaleVertices(0, scaleYZ, scaleW, scaleXY);
                // With lightingState 4 every stage runs: rotation, scaling, mixing, then
                // translation.
                if(lightingState >= 4)
                    mixVertices(scaleXZ, scaleZDefault, 331818504, scaleZ, scaleSize, scaleY, scaleSpeed);
                if(lightingState >= 1)
                    translateVertices(offsetY, (byte)104, shiftX, shiftY);
                // Bounds must come before normals, because computeFaceNormals goes on to relight
                // the model.
                computeBounds((byte)68);
                computeFaceNormals(65536);
            }
            prepareVerticesCalls++;
        }
        catch(RuntimeException runtimeexception)
        {
            throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("t.U(").append(check).append(')').toString());
        }
    }

	/**
	 * Replaces the angles, masked to 0..255, so -1 becomes 255.
	 */
	final void setRotation(int angleY, int check, int angleZ, int angleX) {
		try {
			if (check < 45)
				readPos = 105;
			setRotationCalls++;
			this.angleY = angleY & 0xff;
			this.angleZ = angleZ & 0xff;
			this.angleX = 0xff & angleX;
			updateRenderState((byte) -52);
			dirtyFlag = 1;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.N(" + angleY + ',' + check + ',' + angleZ + ',' + angleX
							+ ')'));
		}
	}

	/**
	 * Stores a new light vector and relights without changing viewScale, shadeLevel or the flat or
	 * smooth choice.
	 */
	final void setLightDirection(int lightX, int lightY, int lightZ, byte check) {
		try {
			setLightDirectionCalls++;
			if (isFrozen)
				return;
			this.lightY = lightY;
			if (check < 33)
				return;
			this.lightX = lightX;
			this.lightZ = lightZ;
			radius = ((int) Math.sqrt
					(((lightY * lightY) + lightX * lightX + lightZ * lightZ)));
			computeFaceLighting(9);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.G(" + lightX + ',' + lightY + ',' + lightZ + ',' + check
							+ ')'));
		}
	}

	/**
	 * Writes a byte per vertex; values outside -128..127 keep only their low eight bits.
	 */
	final void setFaceFlag(int check, int vertex, int value) {
		try {
			setFaceFlagCalls++;
			faceFlag[vertex] = (byte) value;
			int guard = -100 / ((check - -87) / 36);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.NA(" + check + ',' + vertex + ',' + value + ')'));
		}
	}

	/**
	 * Multiplies from vertex start onward by factor / 256. Example: a factor of 384 turns 100 into
	 * (100 * 384) >> 8 = 150.
	 */
	private final void scaleVertices(int start, int yScale, int xScale, int zScale) {
		try {
			scaleVerticesCalls++;
			for (int vertex = start; vertex < vertexCount; vertex++) {
				vertexX[vertex] = (xScale * vertexX[vertex]) >> 8;
				vertexY[vertex] = (vertexY[vertex] * yScale) >> 8;
				vertexZ[vertex] = (zScale * vertexZ[vertex]) >> 8;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.BA(" + start + ',' + yScale + ',' + xScale + ',' + zScale
							+ ')'));
		}
	}

	/**
	 * Empty model with room for the given counts, non-shared and non-opaque, whose subset list for
	 * each face is that face's own index.
	 */
	Model3D(int vertices, int faces) {
		viewScale = 512;
		isOpaque = false;
		lightX = 180;
		shadeLevel = 32;
		isFixedPoints = false;
		lightY = 155;
		radius = 256;
		isDirty = false;
		isCompact = false;
		lightZ = 95;
		dirtyFlag = 1;
		maxExtent = 12345678;
		isLit = false;
		isShared = false;
		isFrozen = false;
		selectedFace = -1;
		tag = 0;
		isRendering = true;
		defaultValue = 12345678;
		try {
			allocateArrays(faces, 0, vertices);
			// Each face's subset list starts as its own index, so copies and merges carry that
			// index forward.
			faceSubsets = new int[faces][1];
			for (int face = 0; face < faces; face++)
				faceSubsets[face][0] = face;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.<init>(" + vertices + ',' + faces + ')'));
		}
	}

	/**
	 * Empty model with the given flags; the flags are set before allocateArrays, which reads them.
	 * faceSubsets is not allocated here.
	 */
	Model3D(int vertices, int faces, boolean shared, boolean opaque,
			boolean frozen, boolean fixedPoints, boolean compact) {
		viewScale = 512;
		isOpaque = false;
		lightX = 180;
		shadeLevel = 32;
		isFixedPoints = false;
		lightY = 155;
		radius = 256;
		isDirty = false;
		isCompact = false;
		lightZ = 95;
		dirtyFlag = 1;
		maxExtent = 12345678;
		isLit = false;
		isShared = false;
		isFrozen = false;
		selectedFace = -1;
		tag = 0;
		isRendering = true;
		defaultValue = 12345678;
		try {
			isFrozen = frozen;
			isOpaque = opaque;
			isCompact = compact;
			isFixedPoints = fixedPoints;
			isShared = shared;
			allocateArrays(faces, 0, vertices);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, ("t.<init>(" + vertices + ','
					+ faces + ',' + shared + ',' + opaque + ',' + frozen
					+ ',' + fixedPoints + ',' + compact + ')'));
		}
	}

	/**
	 * Rebuilds this model from the first count models: it sizes arrays to their summed counts,
	 * bakes each source's transform, then re-adds every face with vertices merged by position
	 * across all sources. When trackSubsets is set, every source face needs a subset list.
	 */
	private final void mergeModels(int mode, Model3D[] models, boolean trackSubsets, int count) {
		try {
			mergeModelsCalls++;
			int totalFaces = 0;
			int totalVertices = 0;
			for (int m = 0; m < count; m++) {
				totalVertices += models[m].vertexCount;
				totalFaces += models[m].faceCount;
			}
			// mode - mode is 0, so faceCount starts empty and addFace fills it.
			allocateArrays(totalFaces, mode - mode, totalVertices);
			if (trackSubsets)
				faceSubsets = new int[totalFaces][];
			for (int m = 0; m < count; m++) {
				Model3D model = models[m];
				model.resetState((byte) 107);
				// Light settings are copied from each source in turn, so the last model's values
				// remain.
				lightX = model.lightX;
				lightY = model.lightY;
				lightZ = model.lightZ;
				shadeLevel = model.shadeLevel;
				viewScale = model.viewScale;
				radius = model.radius;
				for (int face = 0; face < model.faceCount; face++) {
					int[] indices = new int[model.faceVertexCount[face]];
					int[] source = model.faceVertexIndices[face];
					for (int k = 0; k < model.faceVertexCount[face]; k++)
						indices[k] = findOrAddVertex(model.origY[source[k]],
								model.origX[source[k]],
								model.origZ[source[k]], 22721);
					int index = addFace(indices, mode ^ 0x172,
							model.faceShade[face],
							model.faceVertexCount[face], model.faceSkin[face]);
					faceLightLevel[index] = model.faceLightLevel[face];
					faceTexture[index] = model.faceTexture[face];
					faceGroup[index] = model.faceGroup[face];
					if (trackSubsets) {
						// Example: with several sources, face subsets {5} from model 2 become {2,
						// 5}; a single source keeps {5}.
						if (count > 1) {
							// prefix the subset list with the index of the source model
							faceSubsets[index] = new int[1 + model.faceSubsets[face].length];
							faceSubsets[index][0] = m;
							for (int k = 0; k < model.faceSubsets[face].length; k++)
								faceSubsets[index][k + 1] = model.faceSubsets[face][k];
						} else {
							faceSubsets[index] = new int[model.faceSubsets[face].length];
							for (int k = 0; k < model.faceSubsets[face].length; k++)
								faceSubsets[index][k] = model.faceSubsets[face][k];
						}
					}
				}
			}
			dirtyFlag = 1;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder())
					.append("t.FA(").append(mode).append(',')
					.append((models != null) ? "{...}" : "null").append(',')
					.append(trackSubsets).append(',').append(count).append(')')
					.toString());
		}
	}

	/**
	 * Reads the binary layout: vertex and face counts, then all x, all y and all z as two-byte
	 * values, per-face vertex counts as one byte, shades and skins as two bytes with 32767 meaning
	 * defaultValue, a lighting byte, and then the indices. Subset lists stay {0}.
	 */
	Model3D(byte[] data, int offset, boolean flag) {
		viewScale = 512;
		isOpaque = false;
		lightX = 180;
		shadeLevel = 32;
		isFixedPoints = false;
		lightY = 155;
		radius = 256;
		isDirty = false;
		isCompact = false;
		lightZ = 95;
		dirtyFlag = 1;
		maxExtent = 12345678;
		isLit = false;
		isShared = false;
		isFrozen = false;
		selectedFace = -1;
		tag = 0;
		isRendering = true;
		defaultValue = 12345678;
		try {
			int vertices = BufferUtil.readShort(255, offset, data);
			offset += 2;
			int faces = BufferUtil.readShort(255, offset, data);
			allocateArrays(faces, 0, vertices);
			offset += 2;
			faceSubsets = new int[faces][1];
			for (int vertex = 0; vertex < vertices; vertex++) {
				origX[vertex] = client.readShort(offset, -125, data);
				offset += 2;
			}
			for (int vertex = 0; vertex < vertices; vertex++) {
				origY[vertex] = client.readShort(offset, -127, data);
				offset += 2;
			}
			for (int vertex = 0; vertex < vertices; vertex++) {
				origZ[vertex] = client.readShort(offset, -126, data);
				offset += 2;
			}
			vertexCount = vertices;
			for (int face = 0; face < faces; face++)
				faceVertexCount[face] = DataUnpacker.bitAnd(data[offset++], 255);
			for (int face = 0; face < faces; face++) {
				faceShade[face] = client.readShort(offset, -126, data);
				offset += 2;
				if (faceShade[face] == 32767)
					faceShade[face] = defaultValue;
			}
			for (int face = 0; face < faces; face++) {
				faceSkin[face] = client.readShort(offset, -125, data);
				if (faceSkin[face] == 32767)
					faceSkin[face] = defaultValue;
				offset += 2;
			}
			for (int face = 0; face < faces; face++) {
				// A lighting byte of 0 makes the face flat; any other value makes it smooth.
				if ((0xff & data[offset++]) == 0)
					faceLightLevel[face] = 0;
				else
					faceLightLevel[face] = defaultValue;
			}
			for (int face = 0; face < faces; face++) {
				faceVertexIndices[face] = new int[faceVertexCount[face]];
				for (int k = 0; k < faceVertexCount[face]; k++) {
					// one byte per index when there are fewer than 256 vertices
					if (vertices < 256) {
						faceVertexIndices[face][k] = DataUnpacker.bitAnd(data[offset++], 255);
					} else {
						// Example: a model with 300 vertices stores every index as two bytes.
						faceVertexIndices[face][k] = BufferUtil.readShort(255, offset, data);
						offset += 2;
					}
				}
			}
			faceCount = faces;
			dirtyFlag = 1;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, ("t.<init>("
					+ ((data != null) ? "{...}" : "null") + ',' + offset + ','
					+ flag + ')'));
		}
	}

	/**
	 * Loads a text-encoded model: a three-byte length header, then values decoded by readSmallInt.
	 * Each face gives its count, shade, skin, subset count, viewScale, shadeLevel, lighting flag,
	 * indices and subsets, in that order.
	 */
	Model3D(String string) {
		viewScale = 512;
		isOpaque = false;
		lightX = 180;
		shadeLevel = 32;
		isFixedPoints = false;
		lightY = 155;
		radius = 256;
		isDirty = false;
		isCompact = false;
		lightZ = 95;
		dirtyFlag = 1;
		maxExtent = 12345678;
		isLit = false;
		isShared = false;
		isFrozen = false;
		selectedFace = -1;
		tag = 0;
		isRendering = true;
		defaultValue = 12345678;
		try {
			byte[] data = null;
			// A resource that ends early throws EOFException; the stream is closed either way.
			try (DataInputStream datainputstream = (new DataInputStream
						(ResourceLoader.openStream(string, 200)))) {
				byte[] header = new byte[3];
				// readSmallInt reads at readPos, so the cursor restarts for each buffer.
				readPos = 0;
				datainputstream.readFully(header, 0, 3);
				int length = readSmallInt(false, header);
				data = new byte[length];
				readPos = 0;
				datainputstream.readFully(data, 0, length);
			} catch (IOException ioexception) {
				// A failed read leaves an empty model whose arrays are never allocated.
				vertexCount = 0;
				faceCount = 0;
				return;
			}
			int vertices = readSmallInt(false, data);
			int faces = readSmallInt(false, data);
			allocateArrays(faces, 0, vertices);
			faceSubsets = new int[faces][];
			for (int vertex = 0; vertex < vertices; vertex++) {
				// Java evaluates arguments left to right, so the values are read as x, then y,
				// then z.
				int x = readSmallInt(false, data);
				findOrAddVertex(readSmallInt(false, data), x, readSmallInt(false, data), 22721);
			}
			for (int face = 0; face < faces; face++) {
				int count = readSmallInt(false, data);
				int shade = readSmallInt(false, data);
				int skin = readSmallInt(false, data);
				int subsetCount = readSmallInt(false, data);
				// These are overwritten for each face, so the last face's values stay.
				viewScale = readSmallInt(false, data);
				shadeLevel = readSmallInt(false, data);
				int lighting = readSmallInt(false, data);
				int[] indices = new int[count];
				for (int k = 0; k < count; k++)
					indices[k] = readSmallInt(false, data);
				int[] subsets = new int[subsetCount];
				for (int k = 0; k < subsetCount; k++)
					subsets[k] = readSmallInt(false, data);
				int index = addFace(indices, 102, shade, count, skin);
				faceSubsets[face] = subsets;
				if (lighting == 0)
					faceLightLevel[index] = 0;
				else
					faceLightLevel[index] = defaultValue;
			}
			dirtyFlag = 1;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.<init>("
							+ ((string != null) ? "{...}" : "null") + ')'));
		}
	}

	/**
	 * Merge constructor used by copyWithFlags; the flags must be set before mergeModels, which
	 * allocates according to them.
	 */
	private Model3D(Model3D[] models, int count, boolean shared, boolean opaque,
			boolean frozen, boolean fixedPoints) {
		viewScale = 512;
		isOpaque = false;
		lightX = 180;
		shadeLevel = 32;
		isFixedPoints = false;
		lightY = 155;
		radius = 256;
		isDirty = false;
		isCompact = false;
		lightZ = 95;
		dirtyFlag = 1;
		maxExtent = 12345678;
		isLit = false;
		isShared = false;
		isFrozen = false;
		selectedFace = -1;
		tag = 0;
		isRendering = true;
		defaultValue = 12345678;
		try {
			isShared = shared;
			isOpaque = opaque;
			isFrozen = frozen;
			isFixedPoints = fixedPoints;
			mergeModels(256, models, false, count);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, ("t.<init>("
					+ ((models != null) ? "{...}" : "null") + ',' + count + ','
					+ shared + ',' + opaque + ',' + frozen + ','
					+ fixedPoints + ')'));
		}
	}

	/**
	 * Merge constructor used by copy, with default flags and subset tracking.
	 */
	private Model3D(Model3D[] models, int count) {
		viewScale = 512;
		isOpaque = false;
		lightX = 180;
		shadeLevel = 32;
		isFixedPoints = false;
		lightY = 155;
		radius = 256;
		isDirty = false;
		isCompact = false;
		lightZ = 95;
		dirtyFlag = 1;
		maxExtent = 12345678;
		isLit = false;
		isShared = false;
		isFrozen = false;
		selectedFace = -1;
		tag = 0;
		isRendering = true;
		defaultValue = 12345678;
		try {
			mergeModels(256, models, true, count);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					("t.<init>("
							+ ((models != null) ? "{...}" : "null") + ',' + count + ')'));
		}
	}

	static {
		// Builds charCodeTable from the supported character string; a character's position times 9
		// is where its nine header bytes start in FontCache.glyphData.
		String string = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz012345678"
				+ "9" + "!\"" + '\u00a3' + "$%^&*()-_=+[{]};:'@#~,<.>/?\\|" + ' ');
		for (int i = 0; i < 256; i++) {
			int index = string.indexOf(i);
			// Codes absent from the string share the entry at position 74.
			if (index == -1)
				index = 74;
			charCodeTable[i] = 9 * index;
		}
	}
}
