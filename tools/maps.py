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


def floor_line(f, w):
    """(x, y) px points of the floor, walls at both ends, one slope up and one raised step; y 0 = a wall."""
    return [(0, 0), (16, 0), (16, f), (640, f), (704, f - 32), (1152, f - 32), (1152, f - 48), (1248, f - 48),
            (1248, f - 32), (w - 16, f - 32), (w - 16, 0), (w, 0)]


# Objects common to all stages. Rings (x, height); item boxes (x, height, icon: 1 = ten rings);
# map objects (x, height, type, p1, p2, data, flag): 7 = checkpoint number data; enemies have the same layout.
RINGS = [(x + 24 * k, h) for x, h in ((320, 8), (880, 56), (1400, 8), (2200, 8)) for k in range(5)]
ITEMS = [(1000, 0, 1)]
GIMMICKS = [(1600, 0, 7, 0, 0, 1, 0)]
GOAL = (-480, 0, 0, 4, 6, 1, 0)  # Terminal (the goal sign, 32x48 px), x counted from the map end; acts 1 only

# id, spawn (StageManager.stageSizes), width px (a multiple of 96, past the boss arena of act 2),
# least height px (the bosses' camera bounds), stage's own objects: gi, ri, en, it
STAGES = [
    ('1_1', (96, 448), 3840, 0, [], [], [], []),
    ('1_2', (96, 672), 11136, 0, [], [], [], []),      # Boss1 camera 10544-10904
    ('2_1', (96, 146), 3840, 0, [], [], [], []),
    ('2_2', (96, 1600), 9216, 1510, [], [], [], []),   # BoatBoss camera 8708-9008, top 1430 + 80
    ('5_1', (96, 832), 3840, 0, [], [], [], []),
    ('5_2', (96, 928), 9696, 1223, [], [], [], []),    # BossShip camera up to 9600, top 1143 + 80
    ('3_1', (96, 160), 3840, 0, [], [], [], []),
    ('3_2', (96, 640), 7872, 2328, [], [], [], []),    # BoatBoss2 camera 7384-7664, top 2248 + 80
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


def write_stage(index, sid, spawn, w, least_h, gi, ri, en, it):
    f = -(-spawn[1] // 16) * 16  # floor at the spawn, on a tile edge
    ys, angles = surface(floor_line(f, w), w)
    cols, rows = w // 96, max(4, -(-(f + 96) // 96), -(-least_h // 96))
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
             '.it': records('>hhb', [at(x, h + 5) + (t,) for x, h, t in ITEMS + it])}
    for ext, data in files.items():
        open(os.path.join(OUT, sid + ext), 'wb').write(data)
    open(os.path.join(OUT, 'stage%s.png' % sid), 'wb').write(png(16 * len(TILES), 16, lambda x, y: TILES[x // 16]))


os.makedirs(OUT, exist_ok=True)
for n, stage in enumerate(STAGES):
    write_stage(n, *stage)
