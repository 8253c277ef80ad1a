/*
 * Loads a binary animation resource into tables of image parts, frames and sequences, then draws
 * or measures one frame of a sequence. The operations are static methods that take the instance as
 * their first argument. load reads the header, the image names and the tables in a fixed order,
 * then calls computeBounds. drawFrame loads the images on demand and draws each placement of the
 * chosen frame through ImageUtil, optionally mirrored. The rectangle getters read the per-frame
 * corner values stored in frames.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {
	public Image image = null;
	public Image altImage = null;
	int version = 1;
	public String altImagePath = null;
	/**
	 * Per part: source x, y, width and height at 0 to 3, and at 4 an image selector where 0 picks
	 * image and any other value picks altImage.
	 */
	public short parts[][] = null;
	/**
	 * Per frame: body rectangle corners left, top, right, bottom at 0 to 3, and attack rectangle
	 * corners at 4 to 7, read by getBodyRect and getAttackRect.
	 */
	public short frames[][] = null;
	/**
	 * Per frame, one row per drawn part: part index, x offset, y offset and transform code.
	 */
	public short placements[][][] = null;
	/**
	 * Per sequence, the frame numbers it plays; these index frames, placements and bounds.
	 */
	public short frameIndices[][] = null;
	public int bounds[][] = null;
	private static final int FLIP_ROT_270 = 5;
	private static final int FLIP_ROT_180 = 0;
	private static final int FLIP_ROT_90_MIRROR = 1;
	private static final int FLIP_ROT_90 = 2;
	private static final int FLIP_HORIZONTAL = 3;
	private static final int FLIP_ROT_90_REPLICATE = 4;
	private static final int FLIP_VERTICAL = 8;
	private static final int NEXT_ROT_180 = 2;
	private static final int NEXT_HORIZONTAL = 3;
	private static final int NEXT_ROT_90_REPLICATE = 4;
	private static final int NEXT_ROT_270 = 5;
	private static final int NEXT_ROT_90_MIRROR = 6;
	private static final int NEXT_VERTICAL = 7;
	private static final int NEXT_NONE = 0;
	private static final int NEXT_ROT_90 = 1;
	private static final int BASE_INDEX = 4;
	private static final int IMG_1 = 0;
	private static final int IMG_2 = 1;
	private static final int IMG_META = 2;
	private static final int IMG_3 = 3;
	private static final int IMG_4 = 4;
	private static final int PLACEMENT_PART = 0;
	private static final int PLACEMENT_X = 1;
	private static final int PLACEMENT_Y = 2;
	private static final int PLACEMENT_TRANSFORM = 3;
	private static final int IMAGE_COUNT = 2;
	String imagePath;
	
	public Animation(String filename)
	{
		load(this, filename);
	}
	
	/**
	 * imagePath and bounds are left in place; only the images, the alternate path and the part,
	 * frame and sequence tables are dropped.
	 */
	static void clear(Animation ___this)
	{
		if(___this == null)
		{
			return;
		} else
		{
			___this.image = null;
			___this.altImage = null;
			___this.altImagePath = null;
			___this.parts = null;
			___this.frames = null;
			___this.placements = null;
			___this.frameIndices = null;
			return;
		}
	}
	
	static int getSequenceCount(Animation ___this)
	{
		if(___this == null)
		{
			return 0;
		} else
		{
			return ___this.frameIndices.length;
		}
	}
	
	static int getFrameCount(Animation ___this, int sequenceIndex)
	{
		if(___this == null)
		{
			return 0;
		} else
		{
			return ___this.frameIndices[sequenceIndex].length;
		}
	}
	
	public static void drawFrame(Animation ___this, Graphics g, int x, int y, int sequenceIndex, int frameIndex, boolean flipped)
	{
		if(___this == null)
		{
			return;
		}
		// Only indices at or past the end fall back to 0; negative indices are not handled, so
		// callers must pass values from 0 up.
		if(sequenceIndex >= ___this.frameIndices.length)
		{
			sequenceIndex = 0;
		}
		if(frameIndex > ___this.frameIndices[sequenceIndex].length - 1)
		{
			frameIndex = 0;
		}
		int fi = ___this.frameIndices[sequenceIndex][frameIndex];
		int p = 0;
		int offsetX = 0;
		int offsetY = 0;
		int xx = 0;
		int yy = 0;
		for(int i = 0; i < ___this.placements[fi].length; i++)
		{
			xx = 0;
			yy = 0;
			short placement[] = ___this.placements[fi][i];
			int ri = placement[0];
			short sp[] = ___this.parts[ri];
			p = 0;
			// map the stored transform code to a drawing transform and shift rotated parts back into place
			switch(placement[3])
			{
			default:
				break;

			case 0: // '\0'
				p = 0;
				break;

			case 7: // '\007'
				p = 4;
				break;

			case 5: // '\005'
				p = 7;
				xx = -sp[3];
				yy = -sp[2];
				break;

			case 1: // '\001'
				p = 5;
				xx = -sp[3];
				break;

			case 6: // '\006'
				p = 1;
				yy = -sp[3];
				break;

			// Example: a part 10 wide and 6 high with code 2 is drawn with transform 3 and shifted
			// by x -10, y -6.
			case 2: // '\002'
				p = 3;
				xx = -sp[2];
				yy = -sp[3];
				break;

			case 4: // '\004'
				p = 2;
				xx = -sp[2];
				break;

			case 3: // '\003'
				p = 6;
				yy = -sp[2];
				break;
			}
			Image im = null;
			// Each image is loaded on the first draw that finds it still null with a path known,
			// then kept in its field for later draws.
			if(___this.image == null && ___this.imagePath != null)
				___this.image = ImageUtil.loadImage(___this.image, ___this.imagePath);
			if(___this.altImage == null && ___this.altImagePath != null)
				___this.altImage = ImageUtil.loadImage(___this.altImage, ___this.altImagePath);
			// Selector 0 draws from image and any other value from altImage, which stays null when
			// the file gave no second image name.
			if(sp[4] == 0)
				im = ___this.image;
			else
				im = ___this.altImage;
			if(flipped)
			{
				// mirrored counterpart of each transform
				switch(p)
				{
				default:
					break;

				case 4: // '\004'
					p = 5;
					break;

				case 5: // '\005'
					p = 4;
					break;

				case 6: // '\006'
					p = 7;
					break;

				case 7: // '\007'
					p = 6;
					break;

				case 3: // '\003'
					p = 1;
					break;

				case 1: // '\001'
					p = 3;
					break;

				case 2: // '\002'
					p = 0;
					break;

				case 0: // '\0'
					p = 2;
					break;
				}
				// Mirroring negates the placement x around the anchor x and changes the last
				// argument from 20 to 24, the MIDP Graphics values of TOP|LEFT and TOP|RIGHT. For
				// example, placement x 12 at x 100 draws at 112 unflipped and at 88 flipped; xx
				// and yy are still added unmirrored.
				ImageUtil.drawRegion(g, im, sp[0], sp[1], sp[2], sp[3], p, (-placement[1] + x) + xx, (placement[2] + y) + yy, 24);
			} else
			{
				ImageUtil.drawRegion(g, im, sp[0], sp[1], sp[2], sp[3], p, (placement[1] + x) + xx, (placement[2] + y) + yy, 20);
			}
		}

	}
	
	/**
	 * Reads seven header bytes, an optional version byte, one or two UTF image names, then the
	 * part, frame and sequence tables; any exception is printed and gives false.
	 */
	public static boolean load(Animation ___this, String filename)
	{
		try
		{
			InputStream i = Animation.class.getResourceAsStream(filename);
			DataInputStream d = new DataInputStream(i);
			// Base path of the resource name, prefixed to each image name read from the file.
			String s = ImageUtil.getBasePath(filename);
			boolean flag = true;
			byte abyte0[] = {
				74, 65, 67, 75
			};
			byte abyte1[] = {
				48, 49, 48
			};
			byte abyte2[] = new byte[7];
			d.readFully(abyte2);
			int i4 = 0;
			for(i4 = 0; i4 < abyte0.length; i4++)
				if(abyte0[i4] != abyte2[i4])
					flag = false;

			for(i4 = 0; i4 < abyte1.length; i4++)
				if(abyte1[i4] != abyte2[i4 + 4])
					flag = false;

			// the version byte is only present after a matching header
			if(flag == true)
				___this.version = d.readByte();
			String tempS = d.readUTF();
			___this.imagePath = String.valueOf(String.valueOf(s)).concat(String.valueOf(String.valueOf(tempS)));
			// Versions above 1 carry a second image name for altImage; version keeps its default
			// of 1 when the header did not match.
			if(___this.version > 1)
			{
				tempS = d.readUTF();
				___this.altImagePath = String.valueOf(String.valueOf(s)).concat(String.valueOf(String.valueOf(tempS)));
			}
			// The part count is one unsigned byte from read(), so there are at most 255 parts;
			// each record is the selector byte followed by four shorts.
			___this.parts = new short[d.read()][5];
			for(int a = 0; a < ___this.parts.length; a++)
			{
				___this.parts[a][4] = (short)d.readByte();
				___this.parts[a][0] = d.readShort();
				___this.parts[a][1] = d.readShort();
				___this.parts[a][2] = d.readShort();
				___this.parts[a][3] = d.readShort();
			}

			// The frame count is a short; each frame has four signed bytes for the body rectangle,
			// four shorts for the attack rectangle, then a byte count of placements.
			___this.frames = new short[d.readShort()][8];
			___this.placements = new short[___this.frames.length][][];
			for(int a = 0; a < ___this.frames.length; a++)
			{
				___this.frames[a][0] = (short)d.readByte();
				___this.frames[a][1] = (short)d.readByte();
				___this.frames[a][2] = (short)d.readByte();
				___this.frames[a][3] = (short)d.readByte();
				___this.frames[a][4] = d.readShort();
				___this.frames[a][5] = d.readShort();
				___this.frames[a][6] = d.readShort();
				___this.frames[a][7] = d.readShort();
				___this.placements[a] = new short[d.read()][4];
				for(i4 = 0; i4 < ___this.placements[a].length; i4++)
				{
					___this.placements[a][i4][0] = d.readShort();
					___this.placements[a][i4][1] = d.readShort();
					___this.placements[a][i4][2] = d.readShort();
					___this.placements[a][i4][3] = (short)d.readByte();
				}

			}

			// The sequence count and each sequence length are unsigned bytes; the frame numbers
			// are shorts.
			___this.frameIndices = new short[d.read()][];
			
			for(int b = 0; b < ___this.frameIndices.length; b++)
			{
				___this.frameIndices[b] = new short[d.read()];
				for(i4 = 0; i4 < ___this.frameIndices[b].length; i4++)
					___this.frameIndices[b][i4] = d.readShort();

			}

			computeBounds(___this);
			d.close();
			i.close();
			i = null;
			d = null;
			System.gc();
			return true;
		}
		catch(Exception exception)
		{
			System.out.println("ani load error ".concat(String.valueOf(String.valueOf(filename))));
		}
		return false;
	}
	
	/**
	 * Uses the same per-code shifts as drawFrame, but adds the stored width sp[2] and height sp[3]
	 * whatever the transform. Example: a 10 by 6 part at (0,0) and a 4 by 4 part at (12,-2), both
	 * code 0, span x 0 to 16 and y -2 to 6, giving bounds of 16 by 8.
	 */
	static void computeBounds(Animation ___this)
	{
		___this.bounds = new int[___this.placements.length][2];
		for(int i = 0; i < ___this.bounds.length; i++)
		{
			int xMin = 999;
			int yMin = 999;
			int xMax = -999;
			int yMax = -999;
			int j = 0;
			for(j = 0; j < ___this.placements[i].length; j++)
			{
				short placement[] = ___this.placements[i][j];
				int xx = 0;
				int yy = 0;
				int ri = placement[0];
				short sp[] = ___this.parts[ri];
				switch(placement[3])
				{
				case 5: // '\005'
					xx = -sp[3];
					yy = -sp[2];
					break;

				case 1: // '\001'
					xx = -sp[3];
					break;

				case 6: // '\006'
					yy = -sp[3];
					break;

				case 2: // '\002'
					xx = -sp[2];
					yy = -sp[3];
					break;

				case 4: // '\004'
					xx = -sp[2];
					break;

				case 3: // '\003'
					yy = -sp[2];
					break;
				}
				if(placement[1] + xx < xMin)
					xMin = placement[1] + xx;
				if(placement[2] + yy < yMin)
					yMin = placement[2] + yy;
				if(placement[1] + sp[2] + xx > xMax)
					xMax = (placement[1] + sp[2]) + xx;
				if(placement[2] + sp[3] + yy > yMax)
					yMax = (placement[2] + sp[3]) + yy;
			}

			___this.bounds[i][0] = xMax - xMin;
			___this.bounds[i][1] = yMax - yMin;
		}

	}
	
	/**
	 * Returns the cached array itself; any failed lookup inside the try yields null.
	 */
	static int[] getBounds(Animation ___this, int sequenceIndex, int frameIndex)
	{
		if(___this == null)
			return null;
		if(sequenceIndex >= ___this.frameIndices.length)
			sequenceIndex = 0;
		if(frameIndex >= ___this.frameIndices[sequenceIndex].length)
			frameIndex = 0;
		int r[] = null;
		try
		{
			r = ___this.bounds[___this.frameIndices[sequenceIndex][frameIndex]];
		}
		catch(Exception exception) { }
		return r;
	}
	
	/**
	 * Builds the attack rectangle from frame columns 4 to 7 as corners; for example, -5, -20, 15,
	 * 0 gives x -5, y -20, width 20 and height 20.
	 */
	static Rect2 getAttackRect(Animation ___this, int sequenceIndex, int frameIndex)
	{
		if(___this == null)
			return null;
		if(sequenceIndex >= ___this.frameIndices.length)
			sequenceIndex = 0;
		if(frameIndex >= ___this.frameIndices[sequenceIndex].length)
			frameIndex = 0;
		int fi = ___this.frameIndices[sequenceIndex][frameIndex];
		int x = ___this.frames[fi][4];
		int y = ___this.frames[fi][5];
		int width = ___this.frames[fi][6] - ___this.frames[fi][4];
		int height = ___this.frames[fi][7] - ___this.frames[fi][5];
		Rect2 r = new Rect2(x, y, width, height);
		r.x = x;
		r.y = y;
		r.width = width;
		r.height = height;
		return r;
	}
	
	/**
	 * Same as getAttackRect but reads columns 0 to 3; it has no null check, so the instance must
	 * already be loaded.
	 */
	public static Rect2 getBodyRect(Animation ___this, int sequenceIndex, int frameIndex)
	{
		if(sequenceIndex >= ___this.frameIndices.length)
			sequenceIndex = 0;
		if(frameIndex >= ___this.frameIndices[sequenceIndex].length)
			frameIndex = 0;
		int fi = ___this.frameIndices[sequenceIndex][frameIndex];
		int x = ___this.frames[fi][0];
		int y = ___this.frames[fi][1];
		int width = ___this.frames[fi][2] - ___this.frames[fi][0];
		int height = ___this.frames[fi][3] - ___this.frames[fi][1];
		Rect2 r = new Rect2(x, y, width, height);
		r.x = x;
		r.y = y;
		r.width = width;
		r.height = height;
		return r;
	}
	
	private final byte passThrough(byte b)
	{
		return b;
	}
}
