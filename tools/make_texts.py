# Builds the game's text tables. For each language (en, fr, it, de, es) it
# reads tools/texts/<lang>.txt, UTF-8, exactly 252 lines, where line N is
# text id N and the two characters "\n" stand for a line break, and writes
# src/main/resources/cUItext_<lang>.bin: for each text in order a 2-byte
# big-endian length, then the text in Latin-1 with each line break as byte 10
# (the format ResourceLoader.loadTexts reads). It refuses, with exit code 1,
# a file without exactly 252 lines, a text that is not Latin-1, a text 225
# (the About page) without exactly one '#' (where the version goes), and an
# output over 10240 bytes (the reader's buffer). Run: python3 tools/make_texts.py
import os
import struct
import sys

LANGS = ["en", "fr", "it", "de", "es"]
COUNT = 252
VERSION_TEXT = 225
LIMIT = 10240

HERE = os.path.dirname(os.path.abspath(__file__))
SRC = os.path.join(HERE, "texts")
OUT = os.path.join(HERE, "..", "src", "main", "resources")


def fail(message):
    print("make_texts: " + message, file=sys.stderr)
    sys.exit(1)


def build(lang):
    path = os.path.join(SRC, lang + ".txt")
    with open(path, encoding="utf-8") as f:
        content = f.read()
    if content.endswith("\n"):
        content = content[:-1]
    lines = [line.rstrip("\r") for line in content.split("\n")]
    if len(lines) != COUNT:
        fail("%s has %d lines, not %d" % (path, len(lines), COUNT))
    data = bytearray()
    for i, line in enumerate(lines):
        text = line.replace("\\n", "\n")
        try:
            raw = text.encode("latin-1")
        except UnicodeEncodeError as e:
            fail("%s line %d (text %d): %r is not Latin-1" % (path, i + 1, i, line[e.start:e.end]))
        if i == VERSION_TEXT and raw.count(b"#") != 1:
            fail("%s: text %d must hold exactly one '#'" % (path, i))
        data += struct.pack(">H", len(raw)) + raw
    if len(data) > LIMIT:
        fail("%s gives %d bytes, over the limit of %d" % (path, len(data), LIMIT))
    return data


def main():
    tables = [(lang, build(lang)) for lang in LANGS]
    for lang, data in tables:
        name = os.path.join(OUT, "cUItext_%s.bin" % lang)
        with open(name, "wb") as f:
            f.write(data)
        print("cUItext_%s.bin: %d bytes" % (lang, len(data)))


if __name__ == "__main__":
    main()
