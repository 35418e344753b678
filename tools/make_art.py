# Writes the game's placeholder resources into src/main/resources: plain
# flat-colour PNG images (single images, strips and grids of frames), frame
# tables (.imp: 16-bit little-endian x, y, w, h, ax, ay per frame) with their
# packed PNG sheets, bitmap-font glyph sheets rendered from the DejaVu fonts
# (one frame per Latin-1 character 32..255), and silent format-0 MIDI files.
# Run with: /usr/bin/python3 tools/make_art.py
import math
import os
import struct

from PIL import Image, ImageDraw, ImageFont

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
FONTS = "/usr/share/fonts/truetype/dejavu/"
SHEET_W = 256

CHARS = [(200, 120, 48), (240, 128, 176), (144, 200, 240), (96, 120, 48)]  # aiai, meemee, baby, gongon
BALLS = {"pink": (240, 96, 160), "blue": (48, 112, 224), "green": (64, 192, 80), "yellow": (240, 208, 32)}

# name: (frame w, frame h, columns, rows, colours, shape); one colour = shaded per frame
GRIDS = {
    "sega_small": (140, 50, 1, 1, [(16, 96, 208)], "rect"),
    "rp_on_white": (140, 50, 1, 1, [(240, 128, 32)], "rect"),
    "base_icon_large": (40, 40, 2, 1, [(128, 128, 128), (255, 208, 64)], "rect"),
    "title_large": (240, 320, 1, 1, [(96, 168, 232)], "rect"),
    "rainbow_large_s700": (240, 60, 1, 1, [(176, 96, 208)], "rect"),
    "plank_large": (200, 28, 1, 1, [(160, 104, 48)], "rect"),
    "charselect_large": (40, 40, 4, 1, CHARS, "rect"),
    "platform_large": (10, 16, 7, 2, [(112, 128, 160)], "rect"),
    "goal_large": (16, 18, 3, 3, [(224, 64, 64)], "rect"),
    "monkey_large": (20, 20, 4, 1, CHARS, "oval"),
    "clock_large": (64, 40, 1, 1, [(80, 96, 128)], "rect"),
    "pivot_large": (12, 12, 1, 1, [(255, 64, 255)], "oval"),
    "switch_large": (46, 13, 2, 1, [(200, 200, 0)], "rect"),
    "trampoline_large": (52, 12, 2, 1, [(64, 160, 160)], "rect"),
    "bumper_large": (24, 24, 2, 1, [(255, 128, 32)], "oval"),
    "start_large": (30, 30, 1, 1, [(48, 200, 96)], "rect"),
    "wormhole_large": (32, 32, 4, 1, [(128, 64, 192)], "oval"),
    "spike_large": (24, 16, 2, 1, [(168, 168, 168)], "rect"),
    "hud_large": (128, 16, 1, 1, [(32, 48, 112)], "rect"),
    "hud_softkeys_large": (20, 20, 2, 1, [(64, 160, 64), (192, 64, 64)], "rect"),
    "fan_large": (24, 24, 1, 1, [(176, 208, 224)], "oval"),
    "arrow_large": (16, 16, 1, 1, [(255, 240, 96)], "rect"),
    "logo_large": (160, 60, 1, 1, [(232, 80, 48)], "rect"),
    "loadingbar_large": (16, 16, 1, 1, [(96, 224, 96)], "rect"),
}


def centred(n, w, h):
    return [(w, h, w // 2, h // 2)] * n


def spread(n, w0, h0, w1, h1):
    """n centre-anchored frames growing from w0 x h0 to w1 x h1."""
    return [(w0 + (w1 - w0) * i // (n - 1), h0 + (h1 - h0) * i // (n - 1)) for i in range(n)]


def bottom_left(sizes):
    return [(w, h, 0, h) for w, h in sizes]


# name: (frames as (w, h, ax, ay), colour, shape)
IMPS = {
    "icon_large": (centred(29, 32, 32), (64, 176, 240), "rect"),
    "bananarotate_large": (centred(8, 16, 16), (255, 224, 48), "oval"),
    "bananabunch_large": (centred(8, 24, 24), (240, 200, 32), "oval"),
    "particles_large": (centred(34, 8, 8), (255, 255, 160), "oval"),
    "conveyor_large": ([(16, 12, 0, 6)] * 9, (96, 96, 96), "rect"),
    "sky_large": ([(w, h, w // 2, h // 2) for w, h in spread(15, 20, 12, 60, 30)], (240, 240, 255), "oval"),
    "mountains_large": (bottom_left([(302, 90), (302, 110), (302, 70)]), (104, 136, 104), "rect"),
    "space_large": ([(s, s, s // 2, s // 2) for s in (6, 12, 20, 30, 40)], (208, 208, 255), "oval"),
    "planet_large": (bottom_left([(240, 120), (300, 100)]), (255, 176, 64), "oval"),
    "sea_large": ([(w, h, w // 2, h // 2) for w, h in spread(23, 16, 10, 60, 30)], (32, 160, 208), "oval"),
    "island_large": (bottom_left([(212, 60), (240, 80), (180, 40)]), (208, 184, 112), "rect"),
}
for name, colour in zip(("aiai", "meemee", "baby", "gongon"), CHARS):
    IMPS[name + "_large"] = (centred(56, 24, 24), colour, "oval")

# name: (font file, target line height, fill colour)
FONT_SHEETS = {
    "font_large": ("DejaVuSans-Bold.ttf", 16, (255, 255, 255)),
    "font_large_text": ("DejaVuSans.ttf", 13, (255, 255, 255)),
    "font_hud_large": ("DejaVuSansMono-Bold.ttf", 14, (255, 224, 64)),
}

MIDIS = ["SMB_opening_mod1", "SMB_tune5_sky_mod1", "SMB_tune1_mini07_mod1", "SMB_island",
         "SMB_tune4_bonus_mod1", "SMB_lose", "SMB_win"]


def scale(colour, f):
    return tuple(min(255, int(c * f)) for c in colour) + (255,)


def shade(colour, i):
    return scale(colour, 1.0 - 0.06 * (i % 6))


def draw_shape(draw, box, fill, shape):
    x0, y0, x1, y1 = box
    outline = scale(fill[:3], 0.5)
    if shape == "oval":
        draw.ellipse((x0, y0, x1 - 1, y1 - 1), fill=fill, outline=outline)
    else:
        draw.rectangle((x0, y0, x1 - 1, y1 - 1), fill=fill, outline=outline)


def write_grid(name, fw, fh, cols, rows, colours, shape):
    img = Image.new("RGBA", (fw * cols, fh * rows), (0, 0, 0, 0))
    draw = ImageDraw.Draw(img)
    for i in range(cols * rows):
        x, y = i % cols * fw, i // cols * fh
        fill = colours[i % len(colours)] + (255,) if len(colours) > 1 else shade(colours[0], i)
        draw_shape(draw, (x, y, x + fw, y + fh), fill, shape)
    img.save(os.path.join(OUT, name + ".png"))


def write_ball(colour_name, colour):
    fw, n = 34, 16
    img = Image.new("RGBA", (fw * n, fw), (0, 0, 0, 0))
    draw = ImageDraw.Draw(img)
    for i in range(n):
        draw_shape(draw, (i * fw, 0, i * fw + fw, fw), colour + (255,), "oval")
        a = 2 * math.pi * i / n
        cx, cy = i * fw + 17 + 10 * math.cos(a), 17 + 10 * math.sin(a)
        draw.ellipse((cx - 4, cy - 4, cx + 4, cy + 4), fill=(255, 255, 255, 255))
    img.save(os.path.join(OUT, "ball_%s_large_opaque.png" % colour_name))


def pack(sizes):
    """Place (w, h) rectangles in rows on a sheet; returns positions and sheet size."""
    width = max([SHEET_W] + [w for w, h in sizes])
    x = y = row_h = 0
    places = []
    for w, h in sizes:
        if x + w > width:
            x, y, row_h = 0, y + row_h, 0
        places.append((x, y))
        x, row_h = x + w, max(row_h, h)
    return places, (width, y + row_h)


def write_imp(name, frames, places):
    with open(os.path.join(OUT, name + ".imp"), "wb") as f:
        for (x, y), (w, h, ax, ay) in zip(places, frames):
            f.write(struct.pack("<6h", x, y, w, h, ax, ay))


def write_frames(name, frames, colour, shape):
    places, size = pack([(w, h) for w, h, _, _ in frames])
    img = Image.new("RGBA", size, (0, 0, 0, 0))
    draw = ImageDraw.Draw(img)
    for i, ((x, y), (w, h, _, _)) in enumerate(zip(places, frames)):
        draw_shape(draw, (x, y, x + w, y + h), shade(colour, i), shape)
    img.save(os.path.join(OUT, name + ".png"))
    write_imp(name, frames, places)


def glyph_char(code):
    """Latin-1 character for code; 0x80-0x9f use their cp1252 glyphs, blank where undefined."""
    try:
        ch = bytes([code]).decode("cp1252")
    except UnicodeDecodeError:
        return " "
    return ch if ch.isprintable() else " "


def line_box(font, chars):
    """Top and bottom of the outlined glyphs relative to the text origin."""
    boxes = [font.getbbox(ch, stroke_width=1) for ch in chars]
    return min(b[1] for b in boxes), max(b[3] for b in boxes)


def font_for_height(path, height, chars):
    """Largest font whose outlined glyphs fit in height, with the top offset of its glyphs."""
    best = None
    for size in range(6, 40):
        font = ImageFont.truetype(path, size)
        top, bottom = line_box(font, chars)
        if bottom - top > height:
            return best
        best = font, top


def write_font(name, font_file, height, fill):
    chars = [glyph_char(c) for c in range(32, 256)]
    font, top = font_for_height(FONTS + font_file, height, chars)
    frames = [(max(3, math.ceil(font.getlength(ch)) + 2), height, 0, 0) for ch in chars]
    places, size = pack([(w, h) for w, h, _, _ in frames])
    img = Image.new("RGBA", size, (0, 0, 0, 0))
    draw = ImageDraw.Draw(img)
    draw.fontmode = "1"
    for (x, y), ch in zip(places, chars):
        draw.text((x + 1, y - top), ch, font=font, fill=fill + (255,), stroke_width=1, stroke_fill=(0, 0, 0, 255))
    img.save(os.path.join(OUT, name + ".png"))
    write_imp(name, frames, places)
    print("%s: %s size %d, line height %d" % (name, font_file, font.size, height))


def write_midi(name):
    track = b"\x00\xff\x51\x03\x07\xa1\x20" + b"\x60\xff\x2f\x00"  # 120 bpm, end after one beat
    data = b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track
    with open(os.path.join(OUT, name + ".mid"), "wb") as f:
        f.write(data)


def main():
    os.makedirs(OUT, exist_ok=True)
    for name, spec in GRIDS.items():
        write_grid(name, *spec)
    for colour_name, colour in BALLS.items():
        write_ball(colour_name, colour)
    for name, spec in IMPS.items():
        write_frames(name, *spec)
    for name, spec in FONT_SHEETS.items():
        write_font(name, *spec)
    for name in MIDIS:
        write_midi(name)


if __name__ == "__main__":
    main()
