/*
 * Collects line primitives into a shared queue and draws them, loads PNG images from a packed
 * resource file or from separate files, and draws rotated bitmaps, radial glows and colours
 * converted from hue values. `init` must run first, since `loadImage` reads resources through the
 * stored canvas. `addLine`, `addSegment`, `addGlowLine` and `addDot` append `int[6]` records to
 * `primitives`, which `drawAll` later renders with the given `Graphics`. `setColor` sets the
 * colour that later queued lines and glows use.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RenderUtil implements Directions {
    /**
     * Each entry is an int[6] of x1, y1, x2, y2, colour and a type tag; nothing here removes
     * entries, so the queue keeps growing until the caller clears it.
     */
    public static Vector primitives = new Vector();
    /**
     * Start values of 999999 and 0 let the first point passed to updateBounds replace both the
     * minimum and the maximum.
     */
    private static int minX, minY, maxX, maxY;    
    public static int color = 0xff00ff;
    /**
     * Cached channels of color for drawGlow; the static block sets them to match the default
     * 0xff00ff, and setColor keeps them in step afterwards.
     */
    private static int colorR, colorG, colorB;
    private static GameCanvas canvas;
    
    static {
        minX = minY = 999999;
        maxX = maxY = 0;
        colorR = 0xff;
        colorG = 0;
        colorB = 0xff;        
    }
    
    /**
     * Parallel to resourceNames: resourceData[i] holds the bytes of the resource named
     * resourceNames[i].
     */
    private static byte[][] resourceData;
    private static String[] resourceNames;

    /**
     * Reads /res.dat: one count byte, then per entry a 4-byte ASCII name, an int length and an int
     * offset, then the data blocks in table order. An IOException is swallowed; if it happens
     * before the table is complete, resourceData stays null and loadImage reads single PNG files
     * instead.
     */
    public static void init(GameCanvas parent) {
        canvas = parent;
        
        DataInputStream dataInputStream = new DataInputStream(canvas.getClass().getResourceAsStream("/res.dat"));
        try {
            // The count is one unsigned byte, so the pack holds at most 255 resources.
            resourceNames = new String[dataInputStream.read()];
            int[] offsets = new int[resourceNames.length];
            int[] lengths = new int[resourceNames.length];
            byte[] nameBytes = new byte[4];
            
            for (int i = 0; i < resourceNames.length; i++) {
                // read ASCII name
                dataInputStream.readFully(nameBytes);
                resourceNames[i] = new String(nameBytes);

                // file size
                lengths[i] = dataInputStream.readInt();

                // offset
                offsets[i] = dataInputStream.readInt();
            }
            
            // Assigned only once the whole table has been read.
            resourceData = new byte[resourceNames.length][];
            for (int i = 0; i < resourceNames.length; i++) {
                resourceData[i] = new byte[lengths[i]];
                
                // load actual file data
                dataInputStream.readFully(resourceData[i]);
            }
        } catch(IOException ioe) {
        }
    }
    
    /**
     * Returns null when the name is not found or any step throws. A transparency of 0 keeps the
     * image's own PLTE chunk; a value n > 0 selects alternate palette n - 1 (filterPngChunks
     * receives transparency - 1).
     */
    public final static Image loadImage(String name, int transparency) {
        Image image = null;
        
        try {
            byte[] imageData = null;
            
            // With no pack loaded, the image comes from /<name>.png, sized with available().
            if(resourceData == null) {
                InputStream inputStream = canvas.getClass().getResourceAsStream("/" + name + ".png");
                imageData = new byte[inputStream.available()];                
                inputStream.read(imageData);
                inputStream.close();
            } else {
                // Linear search; the first matching name wins.
                for (int i = 0; i < resourceData.length && imageData == null; i++) {
                    if (resourceNames[i].equals(name)) {
                        imageData = resourceData[i];
                    }
                }
            }
            
            if(imageData != null) {
                imageData = filterPngChunks(imageData, transparency - 1);
                image = Image.createImage(imageData, 0 /* offset */, imageData.length);
            }
        } catch(Exception e) {
        }
        
        return image;
    }

    /**
     * Copies the 8-byte signature and then only the needed chunks, stopping after IEND. With
     * transparency < 0 the original PLTE is kept; with transparency >= 0 the chunk whose type
     * equals 1782666863 + transparency is written under the PLTE type and the original PLTE is
     * left out. For example, transparency 0 picks the chunk of type 1782666863.
     */
    private static byte[] filterPngChunks(byte[] imageData, int transparency) {
        ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(resultStream);
        
        try {
            // write PNG file header, which is always the same
            dataOutputStream.write(imageData, 0, 8);
            
            int offset = 8;
            int chunkID = 0;
            do {
                // Each chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC.
                int chunkLength = ByteUtil.readInt(imageData, offset);
                offset += 4;
                chunkID = ByteUtil.readInt(imageData, offset);
                
                // Patches the type in place so the chunk can be copied as one block, then puts it
                // back so the caller's array, which may be the cached resourceData entry, stays as
                // it was.
                if(chunkID == transparency + 1782666863 && transparency >= 0) {
                    // write the selected alternate palette chunk as a PLTE chunk
                    ByteUtil.writeInt(imageData, offset, 1347179589);
                    dataOutputStream.write(imageData, offset - 4, 4 + 4 + chunkLength + 4); // length + type + data + crc
                    ByteUtil.writeInt(imageData, offset, transparency + 1782666863);                    
                    
                } else if((chunkID == 1347179589 && transparency < 0) // PLTE
                        || chunkID == 1229472850 // IHDR
                        || chunkID == 1229209940 // IDAT
                        || chunkID == 1951551059 // tRNS
                        || chunkID == 1229278788) { // IEND
                    dataOutputStream.write(imageData, offset - 4, 4 + 4 + chunkLength + 4); // length + type + data + crc
                }
 
                // Skips to the next chunk whatever was copied.
                offset += chunkLength + 4; // type + data
                offset += 4; // crc

            } while(chunkID != 1229278788);
            
        } catch(Exception e) {
        }
        
        return resultStream.toByteArray();
    }

	/**
	 * Rotates an ARGB pixel array by angle and draws it centred on (x, y). The four corners are
	 * rotated and shifted into non-negative range to size the destination, then each source row is
	 * walked along the rotated axes in 10-bit fixed point.
	 */
	public static void drawRotatedBitmap(int[] src, int srcWidth, int srcHeight, int angle, int x, int y) {
		int dstWidth, dstHeight;
		int srcRowOffset, dstRowOffset, srcOffset, dstOffset;
		int srcX, dstX, srcY, dstY;
		int[] dst;

		int[] delta_x = new int[4];
		int[] delta_y = new int[4];

		delta_x[0] = 0;           delta_y[0] = 0;
		delta_x[1] = srcWidth;    delta_y[1] = 0;
		delta_x[2] = 0;           delta_y[2] = srcHeight;
		delta_x[3] = srcWidth;    delta_y[3] = srcHeight;

		int sin = Mathx.sine(angle);
		int cos = Mathx.cosine(angle);

		int tempDX, tempDY;
		// rotate the corners (10-bit fixed point)
		for (int i = 0; i <= 3; i++) {
			// Standard rotation: x' = x·cos − y·sin, y' = x·sin + y·cos, each product scaled back
			// by >> 10.
			tempDX = (delta_x[i] * cos >> 10)  - (delta_y[i] * sin >> 10);
			tempDY = (delta_x[i] * sin >> 10)  + (delta_y[i] * cos >> 10);

			delta_x[i] = tempDX;
			delta_y[i] = tempDY;
		}

		// shift the corners so that none of them is negative
		for (int i = 0; i <= 3; i++) {
			// Any negative coordinate is added to all four corners, so they move together and keep
			// their shape.
			tempDX = delta_x[i];
			tempDY = delta_y[i];
			if (tempDX < 0) {
				tempDX = -tempDX;
				delta_x[0] += tempDX;
				delta_x[1] += tempDX;
				delta_x[2] += tempDX;
				delta_x[3] += tempDX;
			}

			if (tempDY < 0) {
				tempDY = -tempDY;
				delta_y[0] += tempDY;
				delta_y[1] += tempDY;
				delta_y[2] += tempDY;
				delta_y[3] += tempDY;
			}
		}

		// At angle 0 (cos 1024, sin 0) the corners stay (0,0), (w,0), (0,h), (w,h), giving
		// dstWidth = w + 0 and dstHeight = 0 + h.
		dstWidth =  Math.abs(delta_x[1] - delta_x[0]) +
				Math.abs(delta_x[3] - delta_x[1]);
		dstHeight =  Math.abs(delta_y[1] - delta_y[0]) +
				Math.abs(delta_y[3] - delta_y[1]);
		
		dst = new int[dstWidth * dstHeight];

		/* Rotate the source pixels */
		srcRowOffset = delta_x[2] << 10;
		// Each row starts at rotated corner 2, kept as a fixed-point position (<< 10).
		dstRowOffset = delta_y[2] << 10;
		for (srcY = 0; srcY < srcHeight; srcY++) {
			dstX = srcRowOffset;
			dstY = dstRowOffset;
			for (srcX = 0; srcX < srcWidth; srcX++) {
				// Moving one source pixel right steps the destination by (cos, sin) in 1/1024
				// pixel units.
				dstX += cos;
				dstY += sin;
				srcOffset = srcX + srcY * srcWidth;
				// Both indices are bounds-checked; dstOffset must stay below dst.length - 1
				// because two cells are written.
				if (srcOffset < src.length - 1 && srcOffset > 0
						&& (dstOffset = (dstX >> 10)
								+ (dstY >> 10) * dstWidth) < dst.length - 1
						&& dstOffset > 0) {
					dst[dstOffset] = src[srcOffset];
					// Also filling the neighbouring cell covers gaps left where rounding skips
					// destination columns.
					dst[dstOffset + 1] = src[srcOffset];
				}
			}
			// The next row starts one step along the rotated vertical axis, (sin, −cos).
			srcRowOffset += sin;
			dstRowOffset -= cos;
		}

		// The translation is removed for the call and added back into the coordinates, so the
		// image lands where a translated draw at the same x, y would.
		int tx = GameCanvas.graphics.getTranslateX();
		int ty = GameCanvas.graphics.getTranslateY();
		GameCanvas.graphics.translate(-tx, -ty);
		GameCanvas.graphics.drawRGB(
				dst, // rgb, 
				0, //int offset, 
				dstWidth, //int scanlength, 
				x - (dstWidth >> 1) + tx, //int x, 
				y - (dstHeight >> 1) + ty, //int y, 
				dstWidth, //int width, 
				dstHeight, //int height, 
				true //boolean processAlpha
				);
		
		GameCanvas.graphics.translate(tx, ty);
	}
	
    /**
     * Splits the colour into channels for drawGlow's blending.
     */
    public final static void setColor(int color) {
        RenderUtil.color = color;
        colorR = (color >> 16) & 0xff;
        colorG = (color  >> 8) & 0xff;
        colorB = (color      ) & 0xff;
    }
	
    /**
     * Draws type 2 records as single lines and type 1 records as seven-pixel-thick shaded lines;
     * records with any other tag are passed over.
     */
    public final static void drawAll(Graphics g) {
        int[] vector;
        
        for (int i = 0; i < primitives.size(); i++) {
            vector = (int[]) primitives.elementAt(i);

            g.setColor(vector[4]);
            
            // Pass j darkens each channel by 30·j, floored at 0, and draws lines j pixels above
            // and below the centre. For 0x80FF40 at j = 2: r 128 − 60 = 68, g 255 − 60 = 195, b 64
            // − 60 = 4.
            if (vector[5] == 1) { // thick shaded lines
                int k = 30;
                
                for (int j = 0; j < 4; j++) {
                    int r = (vector[4] >> 16) & 0xff;
                    int gr = (vector[4] >> 8) & 0xff;
                    int b = vector[4] & 0xff;
                    
                    g.setColor((Math.max(0, r - j * k) << 16) | (Math.max(0, gr - j * k) << 8) | Math.max(0, b - j * k));                

                    // j = 0 is the centre line, drawn once by the line below.
                    if (j != 0) {
                        g.drawLine(vector[0], vector[1] + j, vector[2], vector[3] + j);    
                    }
                    
                    g.drawLine(vector[0], vector[1] - j, vector[2], vector[3] - j);
                }
            } else if (vector[5] == 2) { // standard lines
                g.drawLine(vector[0], vector[1], vector[2], vector[3]);
            } 
        }
    }

    /**
     * Stores the current color with the record, so a later setColor does not change lines already
     * queued.
     */
    public static final void addLine(int x1, int y1, int x2, int y2) {
        int[] vector = new int[6];
        vector[0] = x1;
        vector[1] = y1;
        vector[2] = x2;
        vector[3] = y2;
        vector[4] = color;
        vector[5] = 2;
        
        primitives.addElement(vector);
    }

    /**
     * Builds the same type 2 record as addLine.
     */
    public static final void addSegment(int x1, int y1, int x2, int y2) {
        int[] vector = new int[6];
        vector[0] = x1;
        vector[1] = y1;
        vector[2] = x2;
        vector[3] = y2;
        vector[4] = color;
        vector[5] = 2;
        
        primitives.addElement(vector);
    }

    /**
     * Widens the running rectangle held in minX, minY, maxX and maxY.
     */
    private static void updateBounds(int x, int y) {
        if (x < minX) minX = x;
        if (y < minY) minY = y;
        if (x > maxX) maxX = x;
        if (y > maxY) maxY = y;
    }
    
    /**
     * Draws a square glow of side 2r centred on (x, y) in the current color, brightest at the
     * centre and fading to transparent at the edges. It returns without drawing if the square
     * touches the screen border (WIDTH, HEIGHT).
     */
    public final static void drawGlow(int x, int y, int r) {
        int w = r;
        int h = r;
        int l = r << 1;
        
        int left = x - w;
        int right = x + w;
        int top = y - h;
        int bottom = y + h;

        // bounds check
        if (left <= 0 || top <= 0 || right  >= WIDTH - 1
                                  || bottom >= HEIGHT - 1) return;
        updateBounds(left, top);
        updateBounds(right, bottom);

        // the glow's square, drawn at left, top when it is blended
        int[] pixels = new int[l * l];

        // The alpha is the product of two tent functions, one over rows and one over columns, each
        // 0 at the edge and 1024 at r.
        for(int j = l; --j >= 0; ) {

            int acum1, acum2;
            if (j < r) acum1 = (j << 10) / r;
            else       acum1 = 1024  - (((j - r)<<10) / r);

            for(int i = l; --i >= 0; ) {
                if (i < r) acum2 = (i << 10) / r;
                else       acum2 = 1024  - (((i - r)<<10) / r);

                // At the centre 1024·1024 >> 10 = 1024, clamped to 1023, so alpha is 255. With r =
                // 4, j = 2 and i = 4, the product is 512·1024 >> 10 = 512 and alpha is 128.
                int acum = acum1 * acum2 >> 10;
                if(acum > 1023) acum = 1023;

                int alpha = acum >> 2;
                if (alpha > 0) {
                    int pixel = pixels[j * l + i];
                    if (pixel != 0) {
                        // blend the glow color over the existing pixel
                        int pa = pixel >>> 24;
                        int pr = (pixel >> 16) & 0xFF;
                        int pg = (pixel >> 8) & 0xFF;
                        int pb = pixel & 0xFF;
                        int na, nr, ng, nb;
                        // Each divisor is the larger of the two alphas, and alpha > 0 here, so
                        // neither division is by zero.
                        if (pa > alpha) {
                            na = pa + ((255 - pa) * alpha >> 8);
                            nr = pr + colorR * alpha / pa;
                            ng = pg + colorG * alpha / pa;
                            nb = pb + colorB * alpha / pa;
                        } else {
                            na = alpha + ((255 - alpha) * pa >> 8);
                            nr = colorR + pr * pa / alpha;
                            ng = colorG + pg * pa / alpha;
                            nb = colorB + pb * pa / alpha;
                        }
                        if(na > 255) na = 255;
                        if(nr > 255) nr = 255;
                        if(ng > 255) ng = 255;
                        if(nb > 255) nb = 255;
                        pixels[j * l + i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
                    } else {
                        // An empty cell takes the glow colour with the computed alpha.
                        pixels[j * l + i] = (color & 0xffffff) | (alpha << 24);
                    }
                }
            }
        }
        // processAlpha true lets the faded edges show what lies beneath.
        GameCanvas.graphics.drawRGB(pixels, 0, l, left, top, l, l, true);
    }
    
    /**
     * Stores the four values and the colour unchanged under type tag 3.
     */
    public final static void addDot(int x, int y, int z, int w, int clr) {
        int[] vector = new int[6];
        vector[0] = x;
        vector[1] = y;
        vector[2] = z;
        vector[3] = w;
        vector[4] = clr;
        vector[5] = 3;
        
        primitives.addElement(vector);
    }

    
    /**
     * Queues a type 1 record, drawn as a shaded thick line; r is not stored.
     */
    public final static void addGlowLine(int fromx, int fromy, int tox, int toy, int r, int clr) {
        int[] vector = new int[6];
        vector[0] = fromx;
        vector[1] = fromy;
        vector[2] = tox;
        vector[3] = toy;
        vector[4] = clr;
        vector[5] = 1; // thick shaded line
        
        primitives.addElement(vector);
    }

    // The colour of the hue between hues a and b, t from 0 to 1024
    public static int blend(int a, int b, int t) {
        // Interpolates the hue linearly and converts it at full saturation (1024) and level 512.
        // For example, a = 0, b = 512 and t = 512 give hue 256.
        return hsvToRgb(a + ((b - a) * t >> 10), 1024, 512);
    }

    /**
     * Inputs are 10-bit fixed point (1024 = 1.0). The result is an opaque 0xFFRRGGBB. A hue whose
     * sector >> 10 falls outside 0..5, or a max of 0 or less, matches no case and yields the grey
     * level v.
     */
    public static int hsvToRgb(int h, int s, int v) {
        int r = v, g = v, b = v;
        // For s = 1024 and v = 512: max = 512·2048 >> 10 = 1024, min = 0 and k = 1024, so each
        // ramp term reduces to q.
        int max = v <= 512 ? (v * (1024 + s) >> 10) : (v + s - ((v*s) >> 10));
    
        if (max > 0) {
            int min = 0;
            int k = 0;
            int q  = 0;
            
            min = v + v - max;
            k = ((max - min) << 10) / max;
 
            int sectorPosition = 0;
            int sector = 0;
            
            // Six sectors span the hue range; q is the position within the sector and drives the
            // channel that is rising or falling.
            sectorPosition = 6 * h;
            sector = Mathx.floor(sectorPosition);
            q = (sectorPosition - sector);
 
            switch(sector >> 10) {
                case 0: r = max;
                        g = min + ((max * k >> 10) * q >> 10);
                        b = min;
                        break;
                case 1: r = max - ((max * k >> 10) * q >> 10);
                        g = max;
                        b = min;
                        break;
                case 2: r = min;
                        g = max;
                        b = min + ((max * k >> 10) * q >> 10);
                        break;
                case 3: r = min;
                        g = max - ((max * k >> 10) * q >> 10);
                        b = max;
                        break;
                case 4: r = min + ((max * k >> 10) * q >> 10);
                        g = min;
                        b = max;
                        break;
                case 5: r = max;
                        g = min;
                        b = max - ((max * k >> 10) * q >> 10);
                        break;
            }
            
        }

        // Scales from 0..1024 to 0..255, so a full 1024 becomes 255.
        r = (r * 0xff) >> 10;
        g = (g * 0xff) >> 10;
        b = (b * 0xff) >> 10;
        
        if (r > 0xff) r = 0xff;
        if (g > 0xff) g = 0xff;
        if (b > 0xff) b = 0xff;

        return (r << 16) | (g << 8) | b | (0xFF000000);
    }

}
