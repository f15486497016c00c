#!/usr/bin/env python3
"""Builds src/main/resources/res.dat, sprites.txt and tune0.mid.

The pictures are blank placeholders: one flat colour an image, of the size the code draws.
res.dat: a count byte; per entry a 4-byte ASCII name, its length and its offset (big-endian
ints); then the data in order. sprites.txt gives each sprite's frame size; its image holds a
row of frames per sequence."""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources")

# name: (frame width, frame height, sequences, frames, colour); sprites list their frame size
TILE_COLOURS = [0x606060, 0xe0e0e0, 0xc08040, 0xa06030, 0x4080c0, 0x8040c0, 0x40a0a0, 0xc0c040,
                0xa0a020, 0x40c080, 0x20a060, 0xc04080, 0xffffff, 0x8080ff, 0xffc080, 0x808080,
                0x909090]
TARGET_COLOURS = [0xff0000, 0x00ff00, 0x0000ff, 0xffffff, 0xffff00, 0x00ffff, 0xff00ff]
SPRITES = {}
for t in range(17):
    SPRITES["TL%02d" % t] = (27, 27, 16, 1, TILE_COLOURS[t])
SPRITES["TL17"] = (16, 16, 2, 1, 0x00c000)
for i, c in enumerate(TARGET_COLOURS):
    SPRITES["SRC%d" % i] = (21, 21, 7, 1, c)
SPRITES["ARRW"] = (9, 9, 4, 1, 0x00ff00)
SPRITES["FOCS"] = (31, 31, 17, 1, 0x4060ff)
SPRITES["PLAN"] = (31, 31, 17, 1, 0x203060)
SPRITES["LOGF"] = (160, 40, 2, 2, 0x2040a0)
SPRITES["LOGT"] = (200, 24, 1, 1, 0x406080)
IMAGES = {"ICON": (36, 60, 0x80a0ff), "BACK": (320, 240, 0x000818)}


def png(width, height, colour):
    def chunk(kind, data):
        body = kind + data
        return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xffffffff)
    pixel = bytes([colour >> 16 & 255, colour >> 8 & 255, colour & 255])
    rows = b"".join(b"\0" + pixel * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def midi():
    # A short tune: one track, a rising and falling phrase of quarter notes
    events = b"\x00\xc0\x0b"
    for note in [60, 64, 67, 72, 67, 64, 62, 65, 69, 74, 69, 65]:
        events += b"\x00\x90" + bytes([note, 90]) + b"\x83\x60\x80" + bytes([note, 0])
    events += b"\x00\xff\x2f\x00"
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 480)
            + b"MTrk" + struct.pack(">I", len(events)) + events)


def main():
    entries = []
    for name, (w, h, seqs, frames, colour) in SPRITES.items():
        entries.append((name, png(w * frames, h * seqs, colour)))
    for name, (w, h, colour) in IMAGES.items():
        entries.append((name, png(w, h, colour)))
    header = bytes([len(entries)])
    offset = 1 + 12 * len(entries)
    for name, data in entries:
        header += name.encode("ascii") + struct.pack(">II", len(data), offset)
        offset += len(data)
    with open(os.path.join(OUT, "res.dat"), "wb") as f:
        f.write(header + b"".join(data for _, data in entries))
    with open(os.path.join(OUT, "sprites.txt"), "w") as f:
        for name, (w, h, _, _, _) in SPRITES.items():
            f.write("%s %d %d\n" % (name, w, h))
    with open(os.path.join(OUT, "tune0.mid"), "wb") as f:
        f.write(midi())


if __name__ == "__main__":
    main()
