/*
 * Reads one binary resource into memory once and decodes tagged sections from it into public
 * fields. Each section starts after a 0xFF byte followed by a tag byte. `setPath` must be called
 * first: it records the path and directory prefix and discards any cached bytes. Each parse method
 * loads the bytes on first use, finds its section, and skips it if absent. `loadAll` runs all five
 * parsers in order and fails if any fails or nothing was read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader {

	/**
	 * Each tag is the byte that follows a 0xFF marker to open a section.
	 */
	private static final byte TAG_HEADER = 0x01;
	private static final byte TAG_IMAGES = 0x02;
	private static final byte TAG_SPRITES = 0x03;
	private static final byte TAG_ANIMATIONS = 0x07;
	private static final byte TAG_RECTS = 0x0B;
	private static final byte TAG_EXTRA = 0x0C;

	public static final byte TYPE_1 = 0x01;
	public static final byte TYPE_2 = 0x02;
	public static final byte TYPE_3 = 0x03;
	public static final byte TYPE_4 = 0x04;
	public static final byte TYPE_5 = 0x05;

	public ItemEntry[] images;
	public ItemRecord[] sprites;
	public Tile[][] animations;
	public Rect2[][] rects;
	private byte[] data;
	public int mapWidth;
	public int mapHeight;
	public int tileSize;
	public int tileCount;
	public byte[] extra;
	private String path;
	String prefix;

	public ResourceLoader() {
	}

	public void setPath(String m) {
		this.path = m;
		// The directory is prepended to every image label in parseImages.
		prefix = ImageUtil.getDirectory(m);
		// Clearing the cache makes the next parse call read the new resource.
		data = null;
	}

	private byte[] readResource(String name) {
		byte[] result = null;

		try {
			InputStream is = this.getClass().getResourceAsStream(name);
			// A missing resource yields null, so every later findSection returns -1.
			if (is == null) {
				return null;
			}
			// When available() reports a size, the stream is read in one pass; otherwise it is
			// copied in 256-byte chunks until end of stream.
			int available = is.available();
			if (available > 0) {
				result = new byte[available];
				new DataInputStream(is).readFully(result);
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
				byte[] chunk = new byte[256];
				int read;
				while ((read = is.read(chunk)) != -1) {
					baos.write(chunk, 0, read);
				}
				result = baos.toByteArray();
			}
			is.close();
			is = null;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	// Returns the index of the byte following a 0xFF marker that equals the tag, or -1.
	private int findSection(int tag) {
		int position = -1;
		byte[] pair = new byte[2];
		int idx = 0;
		// A two-byte window slides over the data; byte 0xFF reads as -1 in Java. For example, data
		// {00, FF, 02, 05} with tag 2 returns 2, so the section body starts at index 3.
		for (int i = 0; data != null && i < data.length; i++) {
			byte b = data[i];
			if (idx <= 1) {
				pair[idx] = b;
				idx++;
			} else {
				pair[0] = pair[1];
				pair[1] = b;
			}
			if (pair[0] == -1 && pair[1] == tag) {
				position = i;
				break;
			}
		}
		return position;
	}

	public boolean parseHeader() {
		if (path == null) {
			return false;
		}
		try {
			if (data == null) {
				// If the resource is missing, data stays null, every section is skipped, and this
				// still returns true; only loadAll checks for null data.
				data = readResource(path);
			}
			int posHeader = findSection(TAG_HEADER);
			int posExtra = findSection(TAG_EXTRA);
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;

			if (posHeader > -1) {
				bais = new ByteArrayInputStream(data, posHeader + 1, data.length
						- posHeader - 1);
				dis = new DataInputStream(bais);
				// The header holds two signed shorts, then two signed bytes.
				mapWidth = dis.readShort();
				mapHeight = dis.readShort();
				tileSize = dis.readByte();
				tileCount = dis.readByte();
				dis.close();
				bais.close();
				bais = null;
				dis = null;
			}

			if (posExtra > -1) {
				bais = new ByteArrayInputStream(data, posExtra + 1,
						data.length - posExtra - 1);
				dis = new DataInputStream(bais);
				// The length is an unsigned byte (0..255); with length 0, extra keeps its earlier
				// value.
				int extraLen = dis.readByte() & 0xFF;
				if (extraLen > 0) {
					extra = new byte[extraLen];
					for (int i = 0; i < extraLen; i++) {
						extra[i] = dis.readByte();
					}
				}
				dis.close();
				bais.close();
				bais = null;
				dis = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean parseImages() {
		if (path == null) {
			return false;
		}
		try {
			if (data == null) {
				data = readResource(path);
			}
			int posImages = findSection(TAG_IMAGES);
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;

			if (posImages > -1) {
				bais = new ByteArrayInputStream(data, posImages + 1, data.length
						- posImages - 1);
				dis = new DataInputStream(bais);
				// The count is read as unsigned; with 0, images keeps its earlier value.
				int imgCount = dis.readByte() & 0xFF;
				if (imgCount > 0) {
					images = new ItemEntry[imgCount];
				}
				for (int i = 0; i < imgCount; i++) {
					images[i] = new ItemEntry();
					images[i].level = dis.readByte();
					images[i].label = dis.readUTF();
					String prefix0 = images[i].label.substring(0, 1);
					if (!prefix0.equals("/")) {
						// Labels are forced to start with "/" and then prefixed with the
						// resource's directory. For example, "a.ps" becomes prefix + "/a.png".
						images[i].label = "/" + images[i].label;
					}
					images[i].label = prefix + images[i].label;
					int temp = 0;					
					// Everything from the first ".ps" onward is replaced by ".png".
					if(-1!=(temp = images[i].label.indexOf(".ps")))
					{
						String temp0 = images[i].label.substring(0, temp);
						images[i].label = temp0 + ".png";
					}
				}
				dis.close();
				bais.close();
				bais = null;
				dis = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean parseSprites() {
		if (path == null) {
			return false;
		}
		try {
			if (data == null) {
				data = readResource(path);
			}
			int posSprites = findSection(TAG_SPRITES);
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;

			if (posSprites > -1) {
				bais = new ByteArrayInputStream(data, posSprites + 1, data.length
						- posSprites - 1);
				dis = new DataInputStream(bais);
				int spriteCount = dis.readByte() & 0xFF;
				if (spriteCount > 0) {
					sprites = new ItemRecord[spriteCount];
				}
				for (int i = 0; i < spriteCount; i++) {
					sprites[i] = new ItemRecord();
					// Only the low 8 bits of the first short are kept; for example, 0x0123 becomes
					// 0x23. Each record takes 12 bytes.
					sprites[i].minLevel = (short)(dis.readShort()&0xff);
					sprites[i].maxLevel = dis.readShort();
					sprites[i].boostX = dis.readShort();
					sprites[i].boostY = dis.readShort();
					sprites[i].flagA = dis.readByte();
					sprites[i].flagB = dis.readByte();
					sprites[i].category = dis.readByte();
					sprites[i].itemId = dis.readByte();
				}
				dis.close();
				bais.close();
				bais = null;
				dis = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean parseAnimations() {
		if (path == null) {
			return false;
		}
		try {
			if (data == null) {
				data = readResource(path);
			}
			int posAnims = findSection(TAG_ANIMATIONS);
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;

			if (posAnims > -1) {
				bais = new ByteArrayInputStream(data, posAnims + 1, data.length
						- posAnims - 1);
				dis = new DataInputStream(bais);
				int animCount = dis.readByte() & 0xFF;
				animations = new Tile[animCount][];
				for (int i = 0; i < animCount; i++) {
					// Frame counts are signed shorts. Each frame takes three bytes, and its last
					// byte is widened as unsigned (0..255).
					int frameCount = dis.readShort();
					animations[i] = new Tile[frameCount];
					for (int j = 0; j < frameCount; j++) {
						animations[i][j] = new Tile();
						animations[i][j].type = dis.readByte();
						animations[i][j].variant = dis.readByte();
						animations[i][j].data = (short) (dis.readByte() & 0xFF);
					}
				}
				dis.close();
				bais.close();
				bais = null;
				dis = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean parseRects() {
		if (path == null) {
			return false;
		}
		try {
			if (data == null) {
				data = readResource(path);
			}
			int posRects = findSection(TAG_RECTS);
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;

			if (posRects > -1) {
				bais = new ByteArrayInputStream(data, posRects + 1, data.length
						- posRects - 1);
				dis = new DataInputStream(bais);
				int rectGroupCount = dis.readByte() & 0xFF;
				rects = new Rect2[rectGroupCount][];
				for (int i = 0; i < rectGroupCount; i++) {
					int rectCount = dis.readShort();
					rects[i] = new Rect2[rectCount];
					for (int j = 0; j < rectCount; j++) {
						rects[i][j] = new Rect2();
						rects[i][j].x = dis.readShort();
						rects[i][j].y = dis.readShort();
						rects[i][j].width = dis.readShort();
						rects[i][j].height = dis.readShort();
						// Each rectangle is four shorts followed by one byte that is read and
						// discarded, 9 bytes in all.
						dis.readByte();
					}
				}
				dis.close();
				bais.close();
				bais = null;
				dis = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean loadAll() {
		// The non-short-circuit &= runs every parser even after one fails.
		boolean ok = parseHeader();
		ok &= parseImages();
		ok &= parseSprites();
		ok &= parseAnimations();
		ok &= parseRects();
		return ok && data != null;
	}

}
