#!/usr/bin/env python3
"""Writes the map files and the tile image package into src/main/resources.

Every map is walkable floor with a wall border. The border stays open (floor) under the exit
markers MapScene.drawExitArrows draws, where the heroes walk to a marker from where a level load
places them (GameCore.loadLevel), and under the objects, actors and enemies standing on it.
Run from anywhere: python3 tools/maps.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

FLOOR, WALL = 0, 1
# name, flags (bit 15 walkable, bit 14 shots pass), colour
TILES = [('floor', 0xC000, (0x6B, 0xA8, 0x4F)), ('wall', 0x0000, (0x5A, 0x4A, 0x3C))]

# id: (width, height in tiles, exit markers as drawn (x, bottom y) in pixels, other border tiles
# to keep open (col, row))
MAPS = {
    11: (17, 20, [(152, 320)], [(16, 6), (16, 16), (16, 18)]),
    12: (16, 23, [(152, 48), (152, 368)], [(0, 8), (15, 17), (15, 21)]),
    13: (23, 20, [(168, 64), (0, 212), (352, 212)], []),
    14: (30, 28, [(0, 420), (152, 32), (464, 132)],
         [(0, 3), (0, 7), (9, 27), (10, 27), (11, 27), (12, 27), (18, 27), (19, 27), (20, 27), (21, 27),
          (29, 20), (29, 21), (29, 22)]),
    15: (15, 25, [(184, 400), (72, 208), (136, 208)], []),
    16: (30, 20, [], [(18, 0)]),
    17: (31, 24, [], []),
    18: (27, 26, [(416, 356)], [(3, 25), (19, 25)]),
    19: (54, 23, [(0, 212)], [(0, 19), (25, 22), (29, 22), (37, 22), (45, 22), (53, 15)]),
    21: (15, 21, [(160, 336)], []),
    22: (15, 24, [(216, 80), (0, 368)], [(3, 23), (7, 23), (8, 23), (14, 5), (14, 6), (14, 8), (14, 9)]),
    23: (30, 33, [(464, 96), (464, 520)], [(0, 5), (27, 32), (28, 32)]),
    24: (25, 30, [(0, 112), (272, 80), (336, 480)], [(24, 14), (24, 15)]),
    25: (38, 20, [(56, 80), (568, 80)], [(37, 16), (37, 17)]),
    26: (28, 30, [(216, 480), (0, 216), (432, 144), (216, 80)], []),
    27: (62, 50, [(0, 544)], [(27, 49), (61, 32), (61, 33)]),
    28: (48, 37, [(752, 376)], [(42, 36), (43, 36), (44, 36)]),
    29: (16, 25, [(192, 400)], [(15, 13)]),
    31: (24, 49, [(88, 144)], [(13, 48), (14, 48), (15, 48), (16, 48), (23, 34)]),
    32: (36, 44, [(552, 576), (56, 144), (168, 144)], [(35, 18), (35, 20), (35, 36), (35, 37)]),
    33: (43, 58, [(536, 832)], [(15, 57), (42, 30)]),
    34: (25, 24, [(40, 384)], []),
}


def map_bytes(w, h, markers, keep):
    open_tiles = set(keep)
    for x, y in markers:  # a marker is 16x16 with its bottom-left corner at (x, y)
        for c in range(x // 16, (x + 15) // 16 + 1):
            for r in range((y - 16) // 16, (y - 1) // 16 + 1):
                open_tiles.add((c, r))
    tiles = bytearray()
    for c in range(w):  # column-major: index = col * h + row
        for r in range(h):
            edge = c in (0, w - 1) or r in (0, h - 1)
            tiles.append(WALL if edge and (c, r) not in open_tiles else FLOOR)
    out = struct.pack('>BBBB', w, h, 16, 16) + bytes(tiles) + struct.pack('>h', len(TILES))
    for name, flags, _ in TILES:
        out += struct.pack('>B', len(name)) + name.encode('ascii') + struct.pack('>H', flags)
    return out


def png(rgb, size=16):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\0' + bytes(rgb) * size for _ in range(size))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def package():
    images = [png(rgb) for _, _, rgb in TILES]
    out = struct.pack('>hh', ord('A'), len(TILES))
    for name, _, _ in TILES:
        out += struct.pack('>B', len(name.encode('utf-8'))) + name.encode('utf-8')
    pos = 0
    for data in images:  # (start, end) offsets from the first byte after this table
        out += struct.pack('>HH', pos, pos + len(data))
        pos += len(data)
    out += b''.join(images)
    assert len(out) <= 65535
    return out


def main():
    os.makedirs(OUT, exist_ok=True)
    for mid, (w, h, markers, keep) in MAPS.items():
        with open(os.path.join(OUT, 'map%d_%d.dat' % (mid // 10, mid % 10)), 'wb') as f:
            f.write(map_bytes(w, h, markers, keep))
    with open(os.path.join(OUT, 'imgMapPackage.dat'), 'wb') as f:
        f.write(package())


if __name__ == '__main__':
    main()
