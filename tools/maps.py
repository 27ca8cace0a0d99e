#!/usr/bin/env python3
"""Writes the stage data to src/main/resources/map: python3 tools/maps.py

For each stage id: stage<id>.png (16x16 tiles), <id>.pm (tile chunks, front and back chunk layers), <id>.ci (8x8-px
collision cells of each chunk), <id>.co (collision shapes), <id>.gi (map objects), <id>.ri (rings), <id>.en (enemies),
<id>.it (item boxes); big-endian, as MapCamera.loadMapStep, CollisionMap.loadMap and GameObject.loadStep read them.
Terrain is a floor line per stage; objects are lists of tuples whose y is the height above the floor at their x.
"""
import functools, math, os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'map')
TILES = [(0, 0, 0), (150, 90, 40), (40, 170, 60)]  # 0 never drawn, 1 earth, 2 grass (the surface)


def floor_line(f, w, line, pits):
    """(x, y) px points of the floor, walls at both ends (y 0 = a wall): a slope up, a raised step, the stage's
    own line points (x, rise above the spawn floor f) and pits (x, width, depth, ramp: a right side that slopes)."""
    pts = [(16, 0), (640, 0), (704, 32), (1152, 32), (1152, 48), (1248, 48), (1248, 32)] + line
    pts.append((w - 16, pts[-1][1]))
    for x, pw, depth, ramp in pits:
        i = next(i for i, p in enumerate(pts) if p[0] > x)
        r = pts[i][1]
        assert pts[i - 1][1] == r and x + pw + ramp < pts[i][0], 'a pit lies on a flat floor'
        pts[i:i] = [(x, r), (x, r - depth), (x + pw, r - depth), (x + pw + ramp, r)]
    return [(0, 0)] + [(x, f - r) for x, r in pts] + [(w - 16, 0), (w, 0)]


def o(x, h, t, p1=0, p2=0, data=0, flag=0):
    """An object record: x px, height above the floor at x (in a pit: above its bottom), type, p1, p2, data, flag.
    .gi: MapObject.create(type, x, y, data, flag, p1, p2); .en: GimmickBase.create (the same fields)."""
    return (x, h, t, p1, p2, data, flag)


def pit(cx, width, depth, ramp=0):
    return (cx - width // 2, width, depth, ramp)


def hook_line(x, rail):
    """Hook 75 at height over a cliff (a pit 128 px deep, its right side a ramp) at x + 24. The hook slides down to the
    right with the player until StageTransition 117 stops it (locking the keys) and trigger 35 gives the keys back
    where the player lands; or, with rail, until RailFlipper 73 drops the player."""
    stop = [o(x + 40, 152, 73)] if rail else [o(x + 128, 144, 117), o(x + 64, 40, 35, 20, 6)]
    return [o(x, 64, 75, data=1)] + stop, (x + 24, 360, 128, 200)


def pipe(x):
    """PipeEntrance 110 (entered from the left) and two Pickups 106 turning the player up-right, then right; the
    second (p2 127) lets him out once he has left it."""
    return [o(x, 12, 110, data=1), o(x + 96, 24, 106, data=1, flag=-1), o(x + 160, 88, 106, p2=127, data=1)]


# Objects common to all stages. Rings (x, height); item boxes (x, height, content: Sonic.spawnSparkle);
# map objects: 7 = checkpoint, number in data.
RINGS = [(x + 24 * k, h) for x, h in ((320, 8), (880, 56), (1400, 8), (2200, 8)) for k in range(5)]
GIMMICKS = [o(1600, 0, 7, data=1)]
GOAL = o(-480, 0, 0, 4, 6, 1)  # Terminal (the goal sign, 32x48 px), x counted from the map end; acts 1 only


def rings(x0, x1):
    """A row of five rings every 1000 px."""
    return [(x + 24 * k, 8) for x in range(x0, x1, 1000) for k in range(5)]


HOOK, HOOK_PIT = hook_line(4000, False)
RAIL, RAIL_PIT = hook_line(2300, True)

# Per stage: id, spawn (StageManager.stageSizes), width px (a multiple of 96), floor line, pits,
# map objects (.gi), rings (.ri), enemies (.en), item boxes (.it). Every object stands where the player running
# right meets it; the x_2 stages end with their zone's boss where its code puts the fight.
STAGES = [
    ('1_1', (96, 448), 3840, [], [pit(2450, 96, 48)],
     [o(480, 0, 1), o(820, 0, 16), o(1330, 0, 8), o(1900, 96, 27, 4, 12), o(2050, 96, 46, 4, 12), o(2150, 40, 21, 8),
      o(2450, 40, 22), o(2800, 0, 23), o(3150, 0, 31, data=1)],
     [], [o(1750, 0, 4), o(3250, 0, 2, 8)], [(1000, 0, 1)]),
    ('1_2', (96, 672), 11136, [], [pit(1800, 128, 80), pit(2050, 128, 80), HOOK_PIT],
     [o(480, 48, 6), o(820, 0, 92), o(1330, 8, 108), o(1800, 108, 97), o(2050, 92, 74),
      o(2400, 90, 40, 0, 12), o(2650, 0, 42), o(2850, 10, 44), o(3050, 44, 45), o(3300, 11, 25),
      o(3500, 32, 28, 2, 4), o(3700, 32, 29, 2, 4)] + HOOK
     + [o(4700, 88, 80, 16), o(4950, 2, 88), o(5350, 92, 76), o(5800, 32, 77, 4, 4), o(6050, 8, 78, 16),
        o(6350, 0, 79), o(6600, 0, 102)] + pipe(6850)
     + [o(7400, 8, 111), o(7650, 64, 114), o(7900, 40, 120), o(9100, 0, 13), o(9800, 0, 7, data=2)],
     rings(3000, 10400),  # Boss1 drives in x 10474-10974
     [o(8150, 0, 11, 8), o(8450, 64, 13, 8), o(8750, 0, 8), o(10650, 0, 21), o(10850, 0, 22)],  # PodBoat, Boss1
     [(2950, 0, 5)]),
    ('2_1', (96, 146), 3840, [], [pit(2430, 160, 32)],
     [o(480, 0, 3), o(820, 0, 10), o(1330, 12, 49), o(1750, 20, 52, data=1), o(2000, 8, 51, data=1),
      o(2350, 8, 105, 20, 1), o(2850, 11, 54, data=1), o(3050, 16, 55, 8), o(3250, 40, 56)],
     [], [o(1480, 64, 1, 12), o(2430, 0, 7)], [(1000, 0, 2)]),
    ('2_2', (96, 1600), 9216, [(7800, 32), (8100, 170)], [RAIL_PIT],  # floor 1430 at the boss
     [o(480, 48, 2), o(820, 48, 9), o(1330, 0, 14), o(1900, 24, 50, 2)] + RAIL
     + [o(3100, 24, 59), o(3600, 0, 53, data=1, flag=1), o(5800, 0, 15)]
     + [o(6500, 0, 32, data=1), o(6800, 0, 33, data=1), o(7100, 0, 100, data=1), o(7600, 0, 7, data=2)],  # boosters last
     rings(3000, 8600),  # BoatBoss: camera 8708-9008
     [o(4500, 16, 3), o(4800, 8, 5, 12, 1, 1), o(5100, 0, 15), o(5500, 0, 11, 8), o(8858, 0, 23)],  # BoatBoss
     [(2050, 0, 0)]),
    ('5_1', (96, 832), 3840, [], [pit(2400, 96, 64, 128)],
     [o(480, 0, 4), o(820, 0, 11), o(1080, 40, 57), o(1330, 112, 60), o(1750, 40, 61, 6), o(1900, 32, 63),
      o(2050, 8, 64), o(2520, 0, 84), o(2650, 0, 67), o(2850, 0, 68), o(3050, 8, 69, 12, 1, 1)],
     [], [o(1480, 64, 0, 0, 4), o(3250, 0, 15)], [(1000, 0, 3)]),
    ('5_2', (96, 928), 9696, [(8400, 32), (8650, -215)], [],  # floor 1143 at the boss
     [o(7800, 0, 7, data=2)],
     rings(3000, 8900),
     [o(3000, 64, 13, 8), o(3500, 0, 10, 8), o(9400, 0, 26)],  # BossShip: 9256-9496
     []),
    ('3_1', (96, 160), 3840, [], [pit(2450, 96, 64)],
     [o(480, 0, 5), o(820, 12, 72, data=2), o(1330, 29, 81, 4), o(1900, 15, 82, 4), o(2150, 32, 83, 16, 4),
      o(2450, 44, 85), o(2850, 18, 86, 10), o(3050, 32, 87, 2, 4), o(3200, 32, 91, 2)],
     [], [o(1480, 0, 10, 8), o(2000, 24, 9, 8)], [(1750, 0, 4)]),
    ('3_2', (96, 640), 7872, [(5600, 32), (7240, -1608)], [],  # floor 2248 at the boss
     [o(4500, 0, 12), o(4800, 0, 7, data=2)],
     rings(3000, 5600),
     [o(3000, 96, 6, 6, 13), o(3500, 0, 4), o(4000, 0, 2, 8), o(7528, 0, 24)],  # BoatBoss2: 7384-7664
     []),
]


def surface(points, w):
    """Floor y and slope angle byte (y down, 256 steps a turn) of each pixel column."""
    ys, angles = [0] * w, [0] * w
    for (x0, y0), (x1, y1) in zip(points, points[1:]):
        for x in range(x0, min(x1, w)):
            ys[x] = y0 + (y1 - y0) * (x - x0) // (x1 - x0)
            angles[x] = round(math.degrees(math.atan2(y1 - y0, x1 - x0)) * 256 / 360) % 256
    return ys, angles


def nib(solid):
    """Nibble of 8 solid flags: 0 none, 8 all, 1-7 first solid (solid to the end), 9-15 15 - last solid."""
    if all(solid):
        return 8
    if not any(solid):
        return 0
    return solid.index(True) if solid[7] else 15 - (7 - solid[::-1].index(True))


@functools.lru_cache(None)
def shape(rel, angle):
    """Collision shape (8 column bytes + angle byte) of a cell whose floor lies rel px below its top per column."""
    hi = [8 if s <= 0 else (0 if s >= 8 else s) for s in rel]
    lo = [nib([s <= r for s in rel]) for r in range(8)]
    return bytes(h << 4 | l for h, l in zip(hi, lo)) + bytes([angle if any(0 <= s < 8 for s in rel) else 0])


def cell(ys, angles, cx, cy):
    return shape(tuple(min(max(s - cy * 8, -1), 8) for s in ys[cx * 8:cx * 8 + 8]), angles[cx * 8 + 4])


def tile(ys, tx, ty):
    """Tile of the 16x16-px square at (tx, ty): drawn when at least half solid, grass when the one above is not."""
    drawn = lambda ty: ty >= 0 and sum(min(16, max(0, ty * 16 + 16 - s)) for s in ys[tx * 16:tx * 16 + 16]) >= 128
    return 0 if not drawn(ty) else (1 if drawn(ty - 1) else 2)


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    raw = b''.join(b'\0' + b''.join(bytes(rgb(x, y)) for x in range(w)) for y in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def records(fmt, items):
    return struct.pack('>h', len(items)) + b''.join(struct.pack(fmt, *i) for i in items)


def write_stage(index, sid, spawn, w, line, pits, gi, ri, en, it):
    f = -(-spawn[1] // 16) * 16  # floor at the spawn, on a tile edge
    ys, angles = surface(floor_line(f, w, line, pits), w)
    cols, rows = w // 96, max(4, -(-(max(ys) + 96) // 96))  # room under the deepest floor
    shapes, chunks, grid = {bytes(9): 0}, {None: 0}, []
    for cc in range(cols):
        for cr in range(rows):
            tiles = tuple(tile(ys, cc * 6 + i, cr * 6 + j) for i in range(6) for j in range(6))
            cells = tuple(shapes.setdefault(cell(ys, angles, cc * 12 + i, cr * 12 + j), len(shapes))
                          for j in range(12) for i in range(12))
            key = (tiles, cells) if any(tiles) or any(cells) else None
            grid.append(chunks.setdefault(key, len(chunks)))
    order = sorted(chunks, key=chunks.get)[1:]
    pm = struct.pack('>BBhh', cols, rows, len(chunks), 0) + bytes(72)
    pm += b''.join(struct.pack('>36h', *t) for t, _ in order) + struct.pack('>%dh' % (2 * len(grid)), *grid * 2)
    ci = bytes(288) + b''.join(struct.pack('>144h', *c) for _, c in order)
    co = struct.pack('>h', len(shapes)) + b''.join(sorted(shapes, key=shapes.get))
    at = lambda x, h: (x % w, ys[x % w] - h)  # x < 0 counts from the map end
    gi = GIMMICKS + ([GOAL] if index % 2 == 0 else []) + gi
    files = {'.pm': pm, '.ci': ci, '.co': co,
             '.gi': records('>hhbBBbb', [at(x, h) + tuple(o) for x, h, *o in gi]),
             '.ri': records('>hh', [at(x, h) for x, h in RINGS + ri]),
             '.en': records('>hhbBBbb', [at(x, h) + tuple(o) for x, h, *o in en]),
             '.it': records('>hhb', [at(x, h + 5) + (t,) for x, h, t in it])}
    for ext, data in files.items():
        open(os.path.join(OUT, sid + ext), 'wb').write(data)
    open(os.path.join(OUT, 'stage%s.png' % sid), 'wb').write(png(16 * len(TILES), 16, lambda x, y: TILES[x // 16]))


os.makedirs(OUT, exist_ok=True)
for n, stage in enumerate(STAGES):
    write_stage(n, *stage)
