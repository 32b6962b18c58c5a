#!/usr/bin/env python3
# Writes the resource pack that IndexedResourceStream reads: src/main/resources/index and df0_0.
# Run from the project root after changing a row: python3 pack/build.py
import struct, zlib, os

def png(w, h):
    raw = b''.join(b'\0' + b'\xff\xff\xff' * w for _ in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

def u8(*v): return bytes(x & 0xff for x in v)
def s16(*v): return b''.join(struct.pack('<h', x) for x in v)
def s32(*v): return b''.join(struct.pack('<i', x) for x in v)

# ---- Row 0: the texts, one key=value line each; the game's texts by number are placeholders
TEXT_IDS = ([169, 249] + list(range(250, 265)) + [290, 315, 317, 319, 320] + list(range(340, 355)) + [399]
            + list(range(433, 455)) + [462, 464, 465] + list(range(500, 508)) + [628])

def texts():
    return (b"title=Level 1\nstart=Arrows or 2 4 6 8 move\n"
            + b''.join(b"%d=Text %d\n" % (i, i) for i in TEXT_IDS))

# ---- Row 1: a blank 16x16 PNG (placeholder art)
def blank():
    return png(16, 16)

# ---- Row 2: the level: a count, then each actor's type byte, its id, x and y, and what Actor.load reads;
# then the points of the boss's field (Camera)
def actor(t, ident, x, y, body):
    return u8(t) + s16(ident, x, y) + body

def level():
    actors = [
        actor(0, 16000, 200, 200, u8(2)),                                # the player (id 16000), facing down
        actor(2, 2, 120, 160, u8(0, 0, 0, 0, 0) + s32(0) + u8(0, 0) + s16(0, 0, 0, 0, 0, 0, 0)),
        actor(7, 3, 260, 120, u8(0) + s16(32, 32) + u8(0, 0) + s16(-1) + u8(0) + s16(-1)),
        actor(9, 4, 160, 260, u8(0, 0, 0) + s16(100) + u8(0x1c) + s16(0) + u8(0, 0) + s16(-1)),  # follows, fights
        actor(9, 39, 60, 240, u8(0, 0, 0) + s16(100) + u8(0x40) + s16(0) + u8(0, 0) + s16(-1)),  # talks
        actor(53, 5, 40, 40, u8(0)),
        actor(52, 6, 60, 40, u8(1) + s16(2, 1, 40)),                     # opens barrier 2 once plate 40 is in state 6
        actor(12, 7, 300, 250, u8(0, 0, 0, 1, 1, 0, 0, 20) + s16(300) + u8(0, 0) + s16(-1, 0) + u8(0)
              + s32(0) + s16(-1) + u8(0)),
        actor(34, 8, 40, 280, u8(0, 0, 0)),
        actor(10, 9, 100, 100, u8(0) + s16(0, 0, 0)),
        # the boss's fight below the rest of the level, so that no wall lies in the view it holds
        actor(35, 10, 400, 500, u8(0, 0) + s16(0, 38, 40)),               # phase 2 by script 38, its end by 40
        actor(7, 44, 420, 420, u8(0) + s16(28, 29) + u8(0, 0) + s16(37) + u8(0) + s16(-1)),   # the boss's start, its view on the field
        # the fight's charges on the way in: with 38 and 35, 14 of command 7 (the boss's 3 hits from 100 to
        # 40 in phase 1 and its 4 in phase 2) and 56 of command 13 (a strike for each of its creatures: 18 in
        # phase 1, waves of 4, 3 + 4 and 3 + 4, and at least 16 in phase 2, 4 before each hit), the rest to
        # spare for charges spent on a leap, a miss, a wind-up cut by a hit or a wave after a refill. The
        # level has no creature (type 31) of its own: the fight counts every one in the world, and waits on
        # one that never comes into the view
        *[actor(19, i, 404, 455, u8(7 if i < 113 else 13, 0) + s16(-1)) for i in range(100, 168)],
        actor(40, 11, 620, 160, u8(0, 0, 0, 0, 1) + s16(0, 0)),          # one jumper a wave, a fight won on the screen
        actor(5, 12, 220, 100, u8(16, 5, 0, 1)),
        actor(32, 13, 300, 280, u8(0)),
        actor(3, 15, 20, 200, u8(0, 0, 0, 0)),
        actor(15, 16, 20, 240, u8(0, 0, 0, 0, 0)),
        actor(16, 17, 20, 280, u8(0, 0, 0, 0)),
        actor(19, 18, 120, 60, u8(0, 0) + s16(31)),
        actor(37, 19, 245, 60, s16(36)),                                 # hidden; its arrival runs script 36
        actor(51, 20, 550, 240, u8(0, 0) + s16(11, 0)),                  # a patrol that wakes spawner 11
        actor(7, 21, 184, 184, u8(0) + s16(32, 32) + u8(0, 0) + s16(30) + u8(0) + s16(-1)),  # start: script 30
        actor(19, 22, 200, 240, u8(5, 0) + s16(-1)),                     # items 5 and 2 below the start
        actor(19, 23, 200, 250, u8(2, 0) + s16(-1)),
        actor(19, 34, 190, 240, u8(12, 0) + s16(-1)),                    # charges of commands 12, 13 and 20
        actor(19, 35, 190, 250, u8(13, 0) + s16(-1)),
        actor(19, 36, 210, 245, u8(20, 0) + s16(-1)),
        actor(19, 38, 210, 235, u8(7, 0) + s16(-1)),                     # and of command 7
        actor(2, 24, 240, 150, u8(2, 0, 7, 0, 0) + s32(0) + u8(0, 0) + s16(0, 0, 0, 0, 0, 0, 0)),  # a switch
        actor(2, 37, 120, 230, u8(0, 0, 0, 0, 0) + s32(0) + u8(0, 0) + s16(0, 0, 0, 0, 0, 0, 0)),  # a barrier (kind 0)
        actor(38, 25, 240, 290, b''),                                    # a ride, started by trigger 26
        actor(7, 26, 184, 270, u8(0) + s16(32, 40) + u8(0, 0) + s16(32) + u8(0) + s16(-1)),
        actor(36, 27, 220, 60, b''),                                     # a ride, started by trigger 28
        actor(7, 28, 184, 20, u8(0) + s16(32, 32) + u8(0, 0) + s16(33) + u8(0) + s16(-1)),
        actor(7, 29, 470, 190, u8(0) + s16(40, 60) + u8(0, 0) + s16(34) + u8(0) + s16(-1)),   # the patrol's start
        *[actor(19, i, 440, 280, u8(7, 0) + s16(-1)) for i in range(79, 85)],   # its 3 hits of command 7, 3 to spare
        actor(12, 30, 500, 70, u8(0, 3, 0, 0, 1, 0, 0, 20) + s16(50) + u8(0, 1) + s16(-1, 0) + u8(0)
              + s32(0) + s16(-1) + u8(0)),                               # a soldier boss and its allies
        actor(9, 31, 420, 80, u8(0, 0, 0) + s16(100) + u8(0) + s16(0) + u8(0, 0) + s16(-1)),
        actor(9, 32, 580, 80, u8(0, 0, 0) + s16(100) + u8(0) + s16(0) + u8(0, 0) + s16(-1)),
        actor(7, 41, 288, 48, u8(0) + s16(47, 31) + u8(0, 1) + s16(39) + u8(0) + s16(-1)),    # over the hazard
        actor(2, 40, 80, 120, u8(2, 0, 10, 0, 13) + s32(0) + u8(0, 0) + s16(0, 0, 0, 0, 0, 0, 0)),  # a plate
        actor(19, 42, 60, 100, u8(22, 0) + s16(-1)),                     # a block for the plate
        actor(19, 43, 100, 100, u8(17, 0) + s16(-1)),                    # and a charge of command 17
    ]
    # the boss's points: spawn x, y; anchor x, y; return x, y; heading
    return s16(len(actors)) + b''.join(actors) + s16(400, 460, 380, 490, 420, 460, 360)

# ---- Row 3: the map: columns and rows, then one byte a cell, row by row (cells are 16 pixels)
# . open ground, # wall, ~ hazard, = shelter. The soldier boss's room (columns 22 to 39, rows 0 to 5) is
# open at its top left only, so that its allies, given at the start, see the player, and follow him, only
# once he comes in; the rows below 20 hold the patrol's view (to y 340) and the boss's fight.
def map_grid():
    rows = [
        '........................................',
        '........................................',
        '..........#..........#..................',
        '..........#.......~~~#..................',
        '..........#.......~~~#..................',
        '..........#..........#..................',
        '..........#..........###################',
        '..........#...........====..............',
        '..........#...........====..............',
        '..........#.............................',
        '..........#.......##....................',
        '..........#.............................',
        '..........#.............................',
        '..........#.............................',
        '........................................',
        '........................................',
        '........................................',
        '.....####...............................',
    ] + ['........................................'] * 18
    kinds = {'.': 0, '#': 1, '~': 2, '=': 3}
    return s16(len(rows[0]), len(rows)) + bytes(kinds[c] for r in rows for c in r)

# ---- Rows 4 and 5: the sprites and the font
def sprites():
    # The layouts, then the sheets. A layout: its frames (box x, y, w, h from the point it is drawn
    # at, and its anchor point, six signed bytes), its sequences (a frame count, then a frame id and
    # a duration in ticks for each frame) and its colours (the default, then palettes 0, 1, 2).
    # A sheet: its layout and its flags. The art is blank: a frame is drawn as a rectangle of its box.
    def layout(box, anchor, colours):
        b = s16(256) + (u8(*box) + u8(*anchor)) * 256
        b += s16(128)
        for q in range(128):
            b += u8(8) + b''.join(u8(q + k, k % 3 + 1) for k in range(8))
        return b + s16(len(colours)) + s32(*colours)
    figure = layout((-12, -40, 24, 40), (0, -40), [0xc0c0c0, 0xe0a060, 0x60a0e0, 0xa060e0])
    icon = layout((-8, -8, 16, 16), (0, -8), [0xffff80, 0xff8080, 0x80ff80, 0x8080ff])
    shadow = layout((-8, -3, 16, 6), (0, 0), [0x202020] * 4)
    bar = layout((-1, 0, 30, 5), (0, 0), [0x404040] * 4)
    marker = layout((0, 0, 6, 6), (0, 0), [0xffffff] * 4)
    # the plate's flat box lies inside the box of a block on it, so that a shot from any side meets the block
    plate = layout((-8, -8, 16, 6), (0, 0), [0x202020] * 4)
    layouts = [figure, icon, shadow, bar, marker, plate]
    uses = {0: 1, 2: 1, 3: 1, 16: 1, 70: 2, 45: 5, 7: 3, 11: 4}
    flags = {0: 0x1000}                      # the sheet of the level's types 3, 15 and 16 (0x1000: they draw it)
    b = s16(len(layouts)) + b''.join(layouts) + s16(71)
    for i in range(71):
        b += s16(uses.get(i, 0), flags.get(i, 0))
    return b

def font():
    return b''

# ---- Row 6: the events and scripts, all 2-byte numbers
# scripts (id, op count, ops of op, a, b, c); scripts given to actors and items (kind, slot, script);
# level values (id, value); the talk queue (script, text); ability texts (bit, name, text);
# prompt texts of type 19 by data[0]; pickup effects by item kind; skills (command, animation,
# base animation). Ops: 1 flag n, 2 counter i v, 3 game flag i v, 4 value id v, 5 value id from
# argument i, 6 message text ticks, 7 hint text ticks, 8 sound id, 9 screen mode m, 10 the player's
# ability n, 11 a ride on actor id, 12 show actor id, 13 start patrol id, 14 give boss id its allies
# b and c, 15 set boss id's state s.
def events():
    def table(rows):
        return s16(len(rows)) + b''.join(s16(*r) for r in rows)
    def script(sid, *ops):
        return s16(sid, len(ops)) + b''.join(s16(*(list(o) + [0] * (4 - len(o)))) for o in ops)
    abilities = (3, 5, 6, 7, 12, 14, 15, 16, 17, 18, 19, 20, 21, 22, 26, 27)
    scripts = [
        script(1, (9, 1)),
        script(8, (1, 8), (7, 351, 60)),
        script(9, (1, 9), (6, 352, 100)),
        script(11, (1, 11), (6, 353, 100)),
        script(20, (2, 2, 1)),
        script(31, (6, 340, 40)),
        # the soldier boss's allies (which drops abilities), then the abilities a new game has: given at the
        # start, where no fight holds a trigger back, since the boss fights with its allies once it is in view
        script(30, (14, 30, 31, 32), *[(10, n) for n in abilities]),
        script(32, (11, 25)),                                            # ride the 38
        script(33, (11, 27), (12, 19)),                                  # ride the 36, show the 37
        script(34, (13, 20)),                                            # start the patrol
        script(36, (1, 13)),                                             # the 37 has arrived
        script(37, (15, 10, 1)),                                         # the boss's phase 1
        script(38, (15, 10, 2)),                                         # and its phase 2
        script(39, (9, 3)),                                              # the hazard hurts
        script(40, (6, 354, 100)),                                       # the boss is beaten
    ]
    return (s16(len(scripts)) + b''.join(scripts)
            + table([]) + table([])
            + table([(20, 320)])
            + table([(12, 500, 501), (14, 502, 503), (26, 504, 505), (27, 506, 507)])
            + table([(340,), (341,), (342,), (343,)] + [(317,)] * 37)
            + table([(317,)] * 41)
            + table([(11, 62, 63)]))

ROWS = [texts, blank, level, map_grid, sprites, font, events]

def main():
    out = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
    data = b''
    offsets = []
    for row in ROWS:
        offsets.append(len(data))
        data += row()
    with open(os.path.join(out, 'df0_0'), 'wb') as f:
        f.write(data)
    # version, one data file, 4-byte values, no extra columns; its last row and size; the row offsets
    index = u8(1) + struct.pack('<H', 1) + u8(4, 0)
    index += struct.pack('<H', len(ROWS) - 1) + struct.pack('<I', len(data)) + struct.pack('<I', 0)
    index += struct.pack('<H', len(ROWS)) + b''.join(struct.pack('<I', o) for o in offsets)
    with open(os.path.join(out, 'index'), 'wb') as f:
        f.write(index)

main()
