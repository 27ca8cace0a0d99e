#!/usr/bin/env python3
"""Writes the placeholder art to src/main/resources: python3 tools/placeholders.py

Every image is a plain, fully opaque rectangle of one colour (a colour per group). An animation P is P.png (one sheet)
plus P.dat as AnimationLoader reads it: little-endian shorts actionCount, then per action frameCount, then per frame
duration, srcX, srcY, w, h, originX, originY. Every frame shows the whole sheet for one tick."""
import os, struct, zlib

R = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
COLOUR = {'player': (32, 64, 224), 'ring': (240, 208, 32), 'enemy': (208, 32, 32), 'boss': (128, 32, 160),
          'shot': (240, 96, 160), 'gimmick': (48, 160, 64), 'item': (240, 128, 16), 'content': (120, 72, 24),
          'effect': (240, 240, 240), 'menu': (32, 192, 192), 'screen': (128, 128, 128), 'back': (48, 48, 80)}
LEVELS = (1, 2, 3, 5)  # StageManager.getStageLevel()
ICON, PLAYER = (16, 16, 8, 8), (16, 32, 8, 32)  # frame w, h, originX, originY

# Animations: path (under /animation/ unless it starts with '/') -> group, action count, {action: frames}, frame
ANIM = {
    'sonic': ('player', 31, {}, PLAYER),                        # animState 0..30 (E-player 6)
    'ring': ('ring', 2, {}, ICON),                              # 0 spin, 1 sparkle
    'accelerate': ('gimmick', 3, {}, ICON),                     # type 31..33 - 31
    'accelerate2': ('gimmick', 1, {}, ICON),
    'balloon': ('gimmick', 6, {}, ICON),                        # width % 3 * 2 (+1)
    'cave': ('gimmick', 1, {}, ICON),
    'conveyor_%d': ('gimmick', 4, {}, ICON),                    # slot 0/2 + direction 0/1
    'door': ('gimmick', 4, {}, ICON),                           # frameOffset 0/2 (+1)
    'flip': ('gimmick', 4, {}, ICON),                           # FlipObject 0..1, FlipGimmick 2..3
    'magma': ('gimmick', 1, {0: 8}, ICON),                      # frame 6 is the flame frame
    'magma_bg': ('back', 1, {}, (96, 16, 0, 0)),                # 96 px wide, drawn twice side by side
    'pipe_in': ('gimmick', 1, {}, ICON),
    'poal_%d': ('gimmick', 6, {}, ICON),                        # animBase 0/3 + state 0..2
    'rail_flipper': ('gimmick', 2, {}, ICON),
    'roll_island': ('gimmick', 2, {}, ICON),
    'sand_01': ('gimmick', 1, {}, ICON), 'sand_03': ('gimmick', 1, {}, ICON),
    'sand_04': ('gimmick', 2, {}, ICON), 'sand_06': ('gimmick', 2, {}, ICON),
    'se_bane_kiro': ('gimmick', 20, {}, ICON),                  # SoundBank (type 8..15): up to (9 << 1) + 1
    'se_hari': ('gimmick', 6, {}, ICON),                        # Needle type 1..6 - 1; w/h are its hitbox
    'se_marker': ('gimmick', 3, {}, ICON),                      # 0 idle, 1 hit, 2 passed
    'se_toramporin_%d': ('gimmick', 2, {}, ICON),
    'spring_00': ('gimmick', 1, {}, ICON), 'spring_01': ('gimmick', 1, {}, ICON),
    'spring_02': ('gimmick', 1, {}, ICON), 'spring_03': ('gimmick', 1, {}, ICON), 'spring_04': ('gimmick', 1, {}, ICON),
    'spring_island': ('gimmick', 1, {}, ICON),
    'steam': ('gimmick', 2, {}, ICON),
    'stone_ball': ('gimmick', 1, {}, ICON),
    'terminal': ('gimmick', 2, {}, ICON),
    'torch_fire': ('gimmick', 1, {}, ICON),
    'tutorial_icon': ('gimmick', 128, {}, ICON),                # action = the map's data byte (0..127)
    'water_fall_01': ('gimmick', 1, {}, ICON), 'water_fall_02': ('gimmick', 1, {}, ICON),
    'water_fall_03': ('gimmick', 1, {}, ICON),
    'bat': ('enemy', 2, {}, ICON), 'bee': ('enemy', 3, {}, ICON), 'caterpillar': ('enemy', 3, {}, ICON),
    'chameleon': ('enemy', 3, {2: 6}, ICON),                    # action 2 frame 3 = tongue box
    'clown': ('enemy', 1, {}, ICON), 'crab': ('enemy', 2, {}, ICON), 'frog': ('enemy', 3, {1: 13}, ICON),  # a hop lasts its action 1
    'lizard': ('enemy', 2, {}, ICON), 'mole': ('enemy', 2, {1: 8}, ICON), 'monkey': ('enemy', 2, {}, ICON),
    'ball': ('shot', 1, {}, ICON), 'bee_bullet': ('shot', 1, {}, ICON), 'dgfa_bullet': ('shot', 1, {}, ICON),
    'dgfn_bullet': ('shot', 1, {}, ICON), 'flyer': ('shot', 1, {}, ICON), 'jumper': ('shot', 1, {}, ICON),
    'missile': ('shot', 1, {}, ICON),
    'boss1_arm': ('boss', 2, {}, ICON), 'boss1_body': ('boss', 3, {}, ICON), 'boss1_car': ('boss', 2, {}, ICON),
    'boss1_egg': ('boss', 3, {}, ICON), 'boss2_boat': ('boss', 2, {}, ICON), 'boss2_face': ('boss', 3, {}, ICON),
    'boss2_spring': ('boss', 3, {}, ICON), 'boss3_face': ('boss', 3, {}, ICON), 'boss3_part': ('boss', 1, {}, ICON),
    'boss3_pipe': ('boss', 1, {}, ICON), 'boss3_real': ('boss', 2, {}, ICON), 'boss3_shadow': ('boss', 1, {}, ICON),
    'boss5': ('boss', 47, dict((a, 13) for a in range(47)), ICON),  # 41..46 debris; action 18 tests frames 3..12
    'pod_boat': ('boss', 2, {}, ICON), 'pod_face': ('boss', 5, {}, ICON),
    'boom': ('effect', 1, {}, ICON), 'destroy_effect': ('effect', 3, {0: 6}, ICON),  # 0 burst, 1 + kind creature
    'iwa_patch': ('effect', 1, {}, ICON), 'parts': ('effect', 6, {}, ICON),
    'all_status': ('menu', 160, {}, ICON),                      # Screen.drawIcon ids 0..153
    'cursor_jia': ('menu', 3, {2: 3}, ICON),
    'menu_bg_act': ('menu', 3, {}, ICON),
    'ending_bird': ('screen', 1, {}, ICON), 'ending_cloud': ('screen', 3, {}, ICON),
    'ending_plane': ('screen', 1, {}, ICON), 'sonic_look': ('screen', 1, {}, ICON),
    '/title/title_sonic': ('screen', 1, {}, ICON),
}
# Images: path -> group, width, height (sizes: the regions the code draws, or the object's hitbox)
IMG = {
    '/gimmick/arm.png': ('gimmick', 36, 67), '/gimmick/arm_bar.png': ('gimmick', 6, 24),
    '/gimmick/part_1_2.png': ('gimmick', 16, 8), '/gimmick/hook.png': ('gimmick', 16, 24),
    '/gimmick/up_arm.png': ('gimmick', 24, 51), '/gimmick/breakWall_%d.png': ('gimmick', 32, 64),
    '/gimmick/teacup_%d.png': ('gimmick', 96, 80), '/gimmick/freefall_platform.png': ('gimmick', 192, 40),
    '/gimmick/bar.png': ('gimmick', 40, 11), '/gimmick/barCorner.png': ('gimmick', 44, 44),
    '/gimmick/ship.png': ('gimmick', 66, 24), '/gimmick/ship_base.png': ('gimmick', 20, 20),
    '/gimmick/ship_ring.png': ('gimmick', 16, 16), '/gimmick/caper_block_%d.png': ('gimmick', 32, 16),
    '/gimmick/cage_button.png': ('gimmick', 24, 14), '/gimmick/steam_platform.png': ('gimmick', 20, 7),
    '/gimmick/deka_platform_%d.png': ('gimmick', 64, 16), '/gimmick/deka_platform_5_2.png': ('gimmick', 64, 16),
    '/gimmick/freefall_bar.png': ('gimmick', 16, 40), '/gimmick/iron_ball.png': ('gimmick', 30, 30),
    '/gimmick/platform0.png': ('gimmick', 48, 15), '/gimmick/platform%d.png': ('gimmick', 48, 15),
    '/gimmick/shatter.png': ('gimmick', 16, 48), '/gimmick/spring_platform.png': ('gimmick', 32, 36),
    '/gimmick/stone.png': ('gimmick', 41, 28), '/gimmick/hari_island_up_3.png': ('gimmick', 48, 16),
    '/gimmick/hari_island_up_5.png': ('gimmick', 48, 16), '/gimmick/hari_island_down_5.png': ('gimmick', 48, 16),
    '/gimmick/ball_hobin.png': ('gimmick', 24, 24), '/gimmick/down_island.png': ('gimmick', 40, 40),
    '/gimmick/subeyuka_5.png': ('gimmick', 48, 26), '/gimmick/bumper.png': ('gimmick', 32, 32),
    '/gimmick/conveyor2.png': ('gimmick', 16, 16), '/gimmick/fan.png': ('gimmick', 32, 16),
    '/item/item_box.png': ('item', 24, 32), '/item/item_content.png': ('content', 128, 16),  # 8 icons in a row
    '/title/volume_pane.png': ('menu', 36, 12), '/title/menu_bg.png': ('back', 48, 48),
    '/title/title_bg.png': ('back', 62, 62), '/title/title_frame.png': ('screen', 64, 44),
    '/title/title_logo.png': ('screen', 160, 64), '/title/title_copyright.png': ('screen', 120, 12),
    '/title/title_sonic_big.png': ('player', 96, 96), '/title/title_sonic_patch.png': ('player', 32, 32),
    '/title/loading.png': ('screen', 64, 16), '/title/softkey_skip.png': ('menu', 32, 16),
    '/standard/cmcc.png': ('screen', 100, 40), '/standard/sp.png': ('screen', 100, 40),
    '/standard/cp.png': ('screen', 100, 40), '/standard/bg.png': ('back', 240, 320),
    '/standard/des0.png': ('screen', 48, 48), '/standard/des1.png': ('screen', 48, 48),
    '/standard/roll0.png': ('screen', 48, 48), '/standard/roll1.png': ('screen', 48, 48),
    '/standard/roll2.png': ('screen', 48, 48), '/standard/gamelogo.png': ('screen', 120, 40),
    '/standard/sound.png': ('menu', 60, 16), '/standard/star.png': ('menu', 16, 16),
    '/standard/last.png': ('screen', 240, 60), '/standard/soft.png': ('menu', 40, 85),  # 5 rows of 17 px
    '/map/bg_%d.png': ('back', 240, 320),
}


def expand(table):  # 'name_%d' stands for one path per stage level
    return [(k % l if '%d' in k else k, v) for k, v in table.items() for l in (LEVELS if '%d' in k else (0,))]


def png(w, h, rgb):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    raw = (b'\0' + bytes(rgb) * w) * h
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')


def dat(actions, frames, w, h, ox, oy):
    out = [actions]
    for a in range(actions):
        out += [frames.get(a, 1)] + [1, 0, 0, w, h, ox, oy] * frames.get(a, 1)
    return struct.pack('<%dh' % len(out), *out)


def write(path, data):
    path = os.path.join(R, path.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'wb').write(data)


for name, (group, actions, frames, (w, h, ox, oy)) in expand(ANIM):
    path = name if name.startswith('/') else '/animation/' + name
    write(path + '.png', png(w, h, COLOUR[group]))
    write(path + '.dat', dat(actions, frames, w, h, ox, oy))
for path, (group, w, h) in expand(IMG):
    write(path, png(w, h, COLOUR[group]))
