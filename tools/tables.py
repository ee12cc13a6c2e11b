#!/usr/bin/env python3
"""Writes placeholder clip/frame tables and content.dat into src/main/resources/.

Formats (big-endian, java.io.DataInputStream):
  *ClipData.dat : short n, byte m (=4), then n*m shorts; row = srcX, srcY, w, h
  eFrame*.dat   : short n, then per frame: byte len, len bytes
                  (len/5 records of clip, dx, dy, dxMirror, transform)
  content.dat   : short n, then per text: short byteLen, UTF-8 bytes
Draw anchor is BOTTOM|LEFT (36), so dy = 0 puts the clip's bottom on the anchor.
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def clips(name, rows):
    data = struct.pack(">hb", len(rows), 4)
    for r in rows:
        assert r[2] > 0 and r[3] > 0 and r[0] + r[2] <= 64 and r[1] + r[3] <= 64
        data += struct.pack(">4h", *r)
    write(name, data)


def frames(name, count, record):
    data = struct.pack(">h", count)
    for _ in range(count):
        data += struct.pack(">b5b", 5, *record)
    write(name, data)


def texts(name, count):
    data = struct.pack(">h", count)
    for i in range(count):
        b = ("Text %d" % i).encode("utf-8")
        data += struct.pack(">h", len(b)) + b
    write(name, data)


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


os.makedirs(OUT, exist_ok=True)
HERO = [0, 0, 16, 24]
ENEMY = [0, 0, 16, 16]
for r in range(3):
    clips("role%dClipData.dat" % r, [HERO])
clips("enemy0ClipData.dat", [ENEMY])
clips("enemy1ClipData.dat", [ENEMY] * 31)  # drawDasherFrames uses clip ids 0..30

# record: clip, dx, dy, dxMirror, transform
frames("eFrame0.dat", 43, [0, 0, 0, 0, 0])  # Hero role 0 frame ids 0..42
frames("eFrame1.dat", 43, [0, 0, 0, 0, 0])  # role 1: 0..42
frames("eFrame2.dat", 47, [0, 0, 0, 0, 0])  # role 2: 0..46
frames("eFrameEmy0.dat", 29, [0, 4, 0, 4, 0])  # Enemy phases 0/1: 0..28
# Enemy phase 10: 0..40; drawX is about posX-64, x read unsigned; clip 0 = hard-coded {0,0,52,66}
frames("eFrameBoss1.dat", 41, [0, 38, 0, 38, 0])

texts("content.dat", 300)  # ids 0..299; the highest, 296, is the map-32 save point
