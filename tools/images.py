#!/usr/bin/env python3
"""Write flat-colour placeholder PNGs for SpriteRenderer.imageNames (not part of the JAR).
Each size is the largest (srcX+w, srcY+h) the code reads from that image id."""
import colorsys, os, re, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
SRC = open(os.path.join(ROOT, 'src/main/java/SpriteRenderer.java'), encoding='utf-8').read()
NAMES = re.findall(r'"([^"]+)"', SRC.split('imageNames = {', 1)[1].split('};', 1)[0])
assert len(NAMES) == 98, len(NAMES)

SMALL = (16, 16)   # drawn whole (addImageItem / g.drawImage), no region read
UNUSED = (64, 64)  # no draw call in the six .java files; guessed sheet size
SCREEN = (240, 320)
SIZES = {
    0: UNUSED, 1: (60, 59),      # Hero.drawEffects x[] cells
    2: (48, 16),                 # MapScene.drawMarker
    3: (40, 62), 4: (58, 55),    # MapScene.drawObjects sprites10 / sprites11
    5: (58, 26),                 # sprites17
    6: SMALL, 7: SMALL, 8: SMALL,
    9: (142, 67),                # Enemy clipData[10] (boss1), max {97,26,45,41} / {121,0,21,17}
    10: (64, 64), 11: (64, 64), 12: (64, 64),  # boss sheets: data-file clips inside 64x64
    13: (165, 176),              # Enemy clipData[5]: {110,0,55,55}, {132,131,29,45}
    14: UNUSED,
    15: (88, 48),                # MapScene.drawEnemies frames
    16: (96, 64),                # sprites7
    17: SMALL, 18: SMALL, 19: SMALL,
    20: (64, 28),                # sprites0
    21: (96, 115),               # sprites3
    22: SCREEN,                  # splash, drawn centred at 120,160 (MainCanvas.drawTransition)
    23: UNUSED,
    24: (104, 64),               # Hero.drawDisEffect rct
    25: UNUSED, 26: UNUSED,
    27: (183, 104),              # sprites12
    28: (64, 64), 29: (64, 64),  # enemy0/1ClipData.dat clips inside 64x64
    30: (55, 71),                # MapScene.drawActors rects0
    31: UNUSED, 32: UNUSED,
    33: (65, 51),                # sprites2
    34: SMALL, 35: SMALL,
    36: (64, 30),                # sprites15 / sprites16
    37: (15, 9),                 # Enemy.drawSparks
    38: UNUSED, 39: SMALL,
    40: (53, 54),                # Hero.render deathRects
    41: SCREEN,                  # game-over background (no call site here)
    42: (65, 39),                # Enemy.drawGlowFx
    43: SMALL,
    44: (51, 29),                # sprites1
    45: (177, 72),               # MainCanvas.drawStatusIcon
    46: UNUSED, 47: UNUSED,
    48: (26, 17),                # sprites13
    49: UNUSED, 50: UNUSED,
    51: (72, 17),                # sprites4
    52: (31, 34),                # sprites8
    53: SMALL, 54: UNUSED,
    55: (106, 104),              # MainCanvas.buttonLayout
    56: (55, 112),               # MainCanvas.buttonRects
    57: (21, 5),                 # Enemy clipData[4]
    58: (240, 101),              # MainCanvas.spriteRects
    59: (140, 60),               # MainCanvas.textRects
    60: SMALL, 61: SMALL,
    62: (54, 63),                # rects6
    63: SMALL, 64: SMALL,
    65: (69, 39),                # rects2
    66: SMALL, 67: UNUSED,
    68: (25, 13),                # MainCanvas.drawBlink
    69: SCREEN,                  # backdrop at 0,0
    70: (102, 75),               # Enemy.drawShieldFx clips
    71: SMALL,
    72: (64, 64), 73: (64, 64), 74: (64, 64),  # role*ClipData.dat clips inside 64x64
    75: (75, 35),                # Hero.drawHealEffect 3 x 25x35
    76: (87, 21),                # Hero.drawEffects x2: 21x21 cells at x 0/22/44/66
    77: (56, 16),                # rects1
    78: (23, 20),                # Enemy clipData[3]
    79: (16, 8),                 # shadow under a 16-wide actor
    80: UNUSED, 81: SMALL,
    82: (66, 52),                # MainCanvas.drawHelpMenu regions
    83: UNUSED, 84: SMALL, 85: SMALL, 86: (46, 19),   # sprites9
    87: (44, 20),                # rects5
    88: SMALL, 89: (27, 36),     # sprites5
    90: (107, 93),               # sprites14
    91: (100, 59),               # MainCanvas.drawHelpMenu regions
    92: SMALL,
    93: (15, 7),                 # sprites6
    94: SMALL,
    95: (24, 32),                # door halves drawn at x and x+24
    96: SMALL,
    97: SCREEN,                  # splash, drawn centred at 120,160
}
assert sorted(SIZES) == list(range(98))

def png(w, h, rgb):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = (b'\0' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

out = os.path.join(ROOT, 'src/main/resources/images')
os.makedirs(out, exist_ok=True)
for i, name in enumerate(NAMES):
    r, g, b = colorsys.hsv_to_rgb((i * 0.618034) % 1, 0.45, 0.55 + 0.2 * (i % 2))
    w, h = SIZES[i]
    with open(os.path.join(out, name + '.png'), 'wb') as f:
        f.write(png(w, h, (int(r * 255), int(g * 255), int(b * 255))))
print(len(NAMES), 'images written to', out)
