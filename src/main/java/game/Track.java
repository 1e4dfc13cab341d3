package game;

/**
 * A circuit: a grid of square cells, each empty or holding one road piece, and the path that runs through the
 * road cells in driving order.
 *
 * c<level>.ci: byte width, byte height, short start cell (big-endian; the path runs it from its entry side to its
 * exit side), then width * height cell bytes in rows: rotation << 4 | piece (0 empty, 1-10 the pieces as given to
 * the constructor: 1, 6-10 straights, 2-5 quarter curves).
 *
 * A piece at rotation 0 enters at side 0 (-z) and leaves at side 2 (+z) for a straight, side 1 (+x) for a curve;
 * rotation r moves its sides by r (sides 0 -z, 1 +x, 2 +z, 3 -x). Steps run along a piece from its entry side
 * (step 0) to its exit side (step laneCount); lateral lanes 0, 1, 2 lie left to right of that direction.
 */
public final class Track
{
	// world units of a cell's side
	private static final int SIZE = 8192;
	private static final int HALF = SIZE / 2;
	private static final int LANE = 1024;
	private static final int ROAD_HALF_WIDTH = 1700;
	// decode(tileAt(x, z)) when (x, z) is off the road: past any path index
	private static final int OFF_ROAD = 127;
	// kind of the cells of each piece: 2 straight, 3 wide curve, 4 sharp curve, 5 sharp curve by the water
	private static final byte[] KINDS = { 0, 2, 4, 5, 3, 3, 2, 2, 2, 2, 2 };
	private static final int[] SIDE_X = { 0, HALF, 0, -HALF };
	private static final int[] SIDE_Z = { -HALF, 0, HALF, 0 };

	public static short[] path;
	// path indices just before a left curve (banner style 0); marked: just before a right curve (style 1)
	public static int[] specialTiles;
	public static int resultX;
	public static int resultY;
	private static boolean[] reversed;
	private static boolean[] marked;

	// cell codes: (rotation << 4 | piece) << 8 | kind
	public short[] cells;
	private int width;
	private int[] pathIndexOfCell;
	private Model[] pieces;
	// each piece's node as given (GameCanvas scales it), applied under the place of a cell
	private Matrix[] pieceScales;

	public Track(Model[] pieces)
	{
		this.pieces = pieces;
		pieceScales = new Matrix[pieces.length];
		for(int i = 1; i < pieces.length; i++)
		{
			if(pieces[i] != null)
			{
				pieceScales[i] = new Matrix();
				pieceScales[i].load(pieces[i].node);
			}
		}
	}

	public static int pathLength()
	{
		return path.length;
	}

	public static int cellIndex(int pathIndex)
	{
		return path[pathIndex];
	}

	// the low byte of a code: the kind of a cell code, the path index of a tileAt code
	public static byte decode(int code)
	{
		return (byte) code;
	}

	public static boolean isMarkedTile(int pathIndex)
	{
		return marked[pathIndex];
	}

	public static boolean isMirrored(int pathIndex)
	{
		return reversed[pathIndex];
	}

	public void load(byte[] data)
	{
		width = data[0];
		int height = data[1];
		int start = GameCanvas.readShort(data, 2);
		cells = new short[width * height];
		pathIndexOfCell = new int[cells.length];
		for(int i = 0; i < cells.length; i++)
		{
			int piece = data[4 + i] & 0xff;
			cells[i] = (short) (piece << 8 | KINDS[piece & 15]);
			pathIndexOfCell[i] = OFF_ROAD;
		}
		short[] order = new short[OFF_ROAD];
		boolean[] backwards = new boolean[OFF_ROAD];
		int count = 0;
		int cell = start;
		int entry = entrySide(start);
		do
		{
			if(count == OFF_ROAD - 1 || cell < 0 || cell >= cells.length || piece(cell) == 0
					|| entry != entrySide(cell) && entry != exitSide(cell))
			{
				throw new IllegalArgumentException("circuit not closed");
			}
			order[count] = (short) cell;
			backwards[count] = entry != entrySide(cell);
			pathIndexOfCell[cell] = count++;
			int exit = entry == entrySide(cell) ? exitSide(cell) : entrySide(cell);
			cell += exit == 1 ? 1 : exit == 3 ? -1 : exit == 2 ? width : -width;
			entry = (exit + 2) % 4;
		}
		while(cell != start);
		path = new short[count];
		reversed = new boolean[count];
		System.arraycopy(order, 0, path, 0, count);
		System.arraycopy(backwards, 0, reversed, 0, count);
		marked = new boolean[count];
		int specials = 0;
		int[] found = new int[count];
		for(int i = 0; i < count; i++)
		{
			if(isCurve(path[(i + 1) % count]))
			{
				// a curve turns left from its entry side to its exit side: run backwards it turns right
				if(reversed[(i + 1) % count])
				{
					marked[i] = true;
				}
				else
				{
					found[specials++] = i;
				}
			}
		}
		specialTiles = new int[specials];
		System.arraycopy(found, 0, specialTiles, 0, specials);
	}

	public void render()
	{
		for(int i = 0; i < cells.length; i++)
		{
			int piece = piece(i);
			if(piece != 0)
			{
				Model model = pieces[piece];
				model.node.identity();
				model.node.translate(centreX(i), 0, centreZ(i));
				model.node.rotate(0, 4096, 0, -1608 * (cells[i] >> 12 & 3));
				model.node.multiply(pieceScales[piece]);
				model.render();
			}
		}
	}

	public int laneCount(int cell)
	{
		return isCurve(cell) ? 6 : 8;
	}

	// world x, z of lane lateral at step along the cell, into resultX, resultY
	public void locate(int cell, int lateral, int step)
	{
		int a = entrySide(cell);
		int b = exitSide(cell);
		int offset = (lateral - 1) * LANE;
		int n = laneCount(cell);
		if(isCurve(cell))
		{
			// quarter circle round the corner shared by the two sides
			int radius = SIDE_X[b] * SIDE_Z[a] - SIDE_Z[b] * SIDE_X[a] > 0 ? HALF - offset : HALF + offset;
			long cos = GameCanvas.cos(step * 92160 / n);
			long sin = GameCanvas.sin(step * 92160 / n);
			resultX = centreX(cell) + SIDE_X[a] + SIDE_X[b] - (int) ((SIDE_X[b] * cos + SIDE_X[a] * sin) * radius / HALF >> 10);
			resultY = centreZ(cell) + SIDE_Z[a] + SIDE_Z[b] - (int) ((SIDE_Z[b] * cos + SIDE_Z[a] * sin) * radius / HALF >> 10);
		}
		else
		{
			int fx = (SIDE_X[b] - SIDE_X[a]) / SIZE;
			int fz = (SIDE_Z[b] - SIDE_Z[a]) / SIZE;
			resultX = centreX(cell) + SIDE_X[a] + fx * SIZE * step / n - fz * offset;
			resultY = centreZ(cell) + SIDE_Z[a] + fz * SIZE * step / n + fx * offset;
		}
	}

	// distance along the cell from (x, z) to the cell's step endStep
	public int progressAlong(int x, int z, int cell, int endStep)
	{
		int a = entrySide(cell);
		int b = exitSide(cell);
		int dx = x - centreX(cell) - SIDE_X[a];
		int dz = z - centreZ(cell) - SIDE_Z[a];
		int along;
		int length;
		if(isCurve(cell))
		{
			// angle round the corner from the entry side towards the exit side
			dx -= SIDE_X[b];
			dz -= SIDE_Z[b];
			length = 6434;
			along = GameCanvas.angleOf(-(dx * SIDE_X[a] + dz * SIDE_Z[a]) / HALF, -(dx * SIDE_X[b] + dz * SIDE_Z[b]) / HALF) * length / 1608;
		}
		else
		{
			length = SIZE;
			along = (dx * (SIDE_X[b] - SIDE_X[a]) + dz * (SIDE_Z[b] - SIDE_Z[a])) / SIZE;
		}
		return GameCanvas.abs(endStep * length / laneCount(cell) - along);
	}

	// path index of the road under (x, z), OFF_ROAD off the road
	public int tileAt(int x, int z)
	{
		if(x < 0 || z < 0 || x / SIZE >= width)
		{
			return OFF_ROAD;
		}
		int cell = z / SIZE * width + x / SIZE;
		if(cell >= cells.length || piece(cell) == 0)
		{
			return OFF_ROAD;
		}
		int a = entrySide(cell);
		int b = exitSide(cell);
		long dx = x - centreX(cell);
		long dz = z - centreZ(cell);
		if(isCurve(cell))
		{
			long d = GameCanvas.distanceSquared(dx, dz, SIDE_X[a] + SIDE_X[b], SIDE_Z[a] + SIDE_Z[b]);
			if(d < (HALF - ROAD_HALF_WIDTH) * (HALF - ROAD_HALF_WIDTH) || d > (HALF + ROAD_HALF_WIDTH) * (HALF + ROAD_HALF_WIDTH))
			{
				return OFF_ROAD;
			}
		}
		else if(GameCanvas.abs((int) (a % 2 == 0 ? dx : dz)) > ROAD_HALF_WIDTH)
		{
			return OFF_ROAD;
		}
		return pathIndexOfCell[cell];
	}

	public boolean isInsideCurve(int pathIndex, int x, int z, int radius)
	{
		int cell = path[pathIndex];
		if(!isCurve(cell))
		{
			return false;
		}
		int cornerX = centreX(cell) + SIDE_X[entrySide(cell)] + SIDE_X[exitSide(cell)];
		int cornerZ = centreZ(cell) + SIDE_Z[entrySide(cell)] + SIDE_Z[exitSide(cell)];
		return GameCanvas.distanceSquared(x, z, cornerX, cornerZ) < (long) radius * radius;
	}

	// moves the player up to amount on each axis towards the nearest point of the middle lane of the path cell
	public void pullBack(int x, int z, int amount, int pathIndex)
	{
		int cell = path[pathIndex];
		long nearest = Long.MAX_VALUE;
		int toX = x;
		int toZ = z;
		for(int step = 0; step <= laneCount(cell); step++)
		{
			locate(cell, 1, step);
			long d = GameCanvas.distanceSquared(x, z, resultX, resultY);
			if(d < nearest)
			{
				nearest = d;
				toX = resultX;
				toZ = resultY;
			}
		}
		GameCanvas.cars[0].x = x + Math.max(-amount, Math.min(amount, toX - x));
		GameCanvas.cars[0].z = z + Math.max(-amount, Math.min(amount, toZ - z));
	}

	private int piece(int cell)
	{
		return cells[cell] >> 8 & 15;
	}

	private boolean isCurve(int cell)
	{
		int piece = piece(cell);
		return piece >= 2 && piece <= 5;
	}

	private int entrySide(int cell)
	{
		return cells[cell] >> 12 & 3;
	}

	private int exitSide(int cell)
	{
		return ((cells[cell] >> 12) + (isCurve(cell) ? 1 : 2)) & 3;
	}

	private int centreX(int cell)
	{
		return cell % width * SIZE + HALF;
	}

	private int centreZ(int cell)
	{
		return cell / width * SIZE + HALF;
	}
}
