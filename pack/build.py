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

# ---- Row 0: the texts, one key=value line each
def texts():
    return b"title=Loading\nstart=Please wait\n"

# ---- Row 1: a blank 16x16 PNG (placeholder art)
def blank():
    return png(16, 16)

# ---- Row 2: the level
def level():
    return b''

# ---- Row 3: the map
def map_grid():
    return b''

# ---- Rows 4 and 5: the sprites and the font
def sprites():
    return b''

def font():
    return b''

# ---- Row 6: the events and scripts, all 2-byte numbers
# scripts (id, op count, ops of op, a, b, c); scripts given to actors and items (kind, slot, script);
# level values (id, value); the talk queue (script, text); ability texts (bit, name, text);
# prompt texts of type 19 by data[0]; pickup effects by item kind; skills (command, animation,
# base animation). Ops: 1 flag n, 2 counter i v, 3 game flag i v, 4 value id v, 5 value id from
# argument i, 6 message text ticks, 7 hint text ticks, 8 sound id, 9 screen mode m.
def events():
    def table(rows):
        return s16(len(rows)) + b''.join(s16(*r) for r in rows)
    def script(sid, *ops):
        return s16(sid, len(ops)) + b''.join(s16(*(list(o) + [0] * (4 - len(o)))) for o in ops)
    scripts = [
        script(1, (9, 1)),
        script(8, (1, 8), (7, 351, 60)),
        script(9, (1, 9), (6, 352, 100)),
        script(11, (1, 11), (6, 353, 100)),
        script(20, (2, 2, 1)),
    ]
    return (s16(len(scripts)) + b''.join(scripts)
            + table([]) + table([])
            + table([(20, 320)])
            + table([(12, 500, 501), (14, 502, 503), (26, 504, 505), (27, 506, 507)])
            + table([(340,), (341,), (342,), (343,)])
            + table([(317,)] * 36)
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
