#!/usr/bin/env python3
"""Writes the game's plain-text data into src/main/resources: constants.dat (the physics that
GameState reads), levels.dat (per level slot: type, time limit in seconds, hint text offset or
-1) and level_00.bin .. level_44.bin (one entity a line: "type x y link p0 p1 p2 p3 p4" and
then the x y pairs of its points, in pixels; see unnamed.Entities). Every level is laid out
left to right from sections, so it can be finished by rolling to the right; run it again
after changing a section."""
import os
import random

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')

CONSTANTS = [('gravity, pixels per second squared', 700),
             ('tilt acceleration, pixels per second squared', 450),
             ('top speed the tilt gives, pixels per second', 320),
             ('rolling friction, per mille of the speed a second', 800),
             ('trampoline launch speed, pixels per second', 560),
             ('bumper push speed, pixels per second', 350),
             ('conveyor pull, per mille a second', 2000),
             ('points of a banana', 1000)]

# Entity types (see Board): path start, platform, banana, bunch, linked line, bumper, map bound,
# spike, switch, wormhole, goal, conveyor, trampoline, rope, sign.
START, PLATFORM, BANANA, BUNCH, LINE, BUMPER, BOUND = 1, 2, 3, 4, 5, 6, 7
SPIKE, SWITCH, WORMHOLE, GOAL, CONVEYOR, TRAMPOLINE, ROPE, SIGN = 11, 12, 15, 16, 18, 19, 20, 21
ICE, ROUGH, PAIRED, BOUNCY, FALLS, LINKED = 1, 2, 8, 16, 64, 128

# The section that brings in each feature, and the hint (text 240 + n) shown with it.
FEATURES = ['slope', 'spikes', 'trampoline', 'bumper', 'conveyor', 'switch', 'wormhole', 'bunch',
            'ice', 'rope', 'falling']
HINTS = {'slope': 0, 'spikes': 1, 'trampoline': 2, 'bumper': 3, 'conveyor': 4, 'switch': 5,
         'wormhole': 6, 'bunch': 7, 'falling': 10}


class Level:
    def __init__(self):
        self.entities = []

    def add(self, kind, x, y, link=-1, params=(0, 0, 0, 0, 0), points=()):
        self.entities.append([kind, x, y, link, list(params), list(points)])
        return len(self.entities) - 1

    def platform(self, points, flags=0, link=-1):
        x, y = points[0], points[1]
        return self.add(PLATFORM, x, y, link, (0, 0, flags, 0, 1), points)

    def text(self):
        return ''.join(' '.join(str(v) for v in [e[0], e[1], e[2], e[3]] + e[4] + e[5]) + '\n'
                       for e in self.entities)


def bananas(level, x0, y0, x1, y1, step=40):
    n = max(1, (x1 - x0) // step)
    for i in range(n):
        x = x0 + (x1 - x0) * (i + 1) // (n + 1)
        level.add(BANANA, x, y0 + (y1 - y0) * (x - x0) // max(1, x1 - x0) - 18)


def build(slot):
    world, place = divmod(slot, 15)
    bonus = place >= 11
    rng = random.Random(slot)
    level = Level()
    x, y = 0, 200
    ground = [x, y]
    level.add(SIGN, 120, y - 70, -1, (0, 0, 0, 0, 0))
    level.add(START, 40, y - 18)
    last = level.platform([0, y - 120, 0, y], 0)

    def close(flags=0):
        nonlocal ground, last
        last = level.platform(ground, flags)
        ground = [x, y]

    if bonus:
        plan = ['slope', 'bunch', 'slope', 'trampoline', 'slope', 'bunch', 'slope']
    else:
        known = FEATURES[:min(len(FEATURES), 1 + place + world * 3)]
        plan = ['slope'] + [rng.choice(known) for _ in range(3 + place // 2 + world)] + ['slope']
        if place < len(FEATURES) and FEATURES[place] not in plan:
            plan[1] = FEATURES[place]
    hint = -1
    for section in plan:
        if hint == -1 and not bonus and section in HINTS and section == FEATURES[min(place, 10)]:
            hint = HINTS[section]
        if section in ('slope', 'ice'):
            for _ in range(3):
                nx, ny = x + rng.randint(70, 110), y + rng.randint(-12, 30)
                bananas(level, x, y, nx, ny)
                x, y = nx, ny
                ground += [x, y]
            if section == 'ice':
                close(ICE)
        elif section == 'bunch':
            x += 100
            ground += [x, y]
            level.add(BUNCH, x - 50, y - 20)
        elif section == 'spikes':
            close(rng.choice([0, BOUNCY]) if world else 0)
            level.add(SPIKE, x + 25, y + 130)
            level.add(SPIKE, x + 50, y + 140)
            x, y = x + 70, y + 70
            ground = [x, y]
            x += 60
            ground += [x, y]
        elif section == 'trampoline':
            x += 60
            ground += [x, y]
            level.add(TRAMPOLINE, x + 30, y)
            level.add(BUNCH, x + 120, y - 180)
            x += 260
            ground += [x, y]
        elif section == 'bumper':
            x += 140
            ground += [x, y]
            level.add(BUMPER, x - 70, y - 150)
        elif section == 'conveyor':
            x += 40
            ground += [x, y]
            level.add(CONVEYOR, x, y, -1, (350, 0, 0, 0, 0), (x, y, x + 160, y))
            bananas(level, x, y, x + 160, y)
            x += 200
            ground += [x, y]
        elif section == 'switch':
            x += 60
            ground += [x, y]
            close()
            wall = level.platform([x + 110, y - 140, x + 110, y], LINKED, last)
            level.add(SWITCH, x + 40, y - 8, wall, (0, 0, 0, 0, 0))
            level.add(LINE, x + 40, y - 60, wall)
            x += 200
            ground = [x - 200, y, x, y]
        elif section == 'wormhole':
            x += 60
            ground += [x, y]
            close()
            far = x + 220
            exit_hole = level.add(WORMHOLE, far + 60, y - 40)
            level.add(WORMHOLE, x - 20, y - 20, exit_hole)
            level.platform([x, y - 200, x, y])
            level.add(SPIKE, x + 110, y + 60)
            x = far
            ground = [x, y]
            x += 160
            ground += [x, y]
        elif section == 'rope':
            close(PAIRED | 1 << 8)
            start = x
            x, y = x + 140, y + 20
            level.add(ROPE, start, y - 20, last, (0, 0, 0, 0, 0), (start, y - 20, x, y))
            ground = [x, y]
            x += 80
            ground += [x, y]
            close(PAIRED | 1 << 8)
        elif section == 'falling':
            close()
            start = x
            x += 140
            level.platform([start + 10, y, x - 10, y], FALLS)
            bananas(level, start, y, x, y)
            x += 10
            ground = [x, y]
            x += 60
            ground += [x, y]
    x += 60
    ground += [x, y]
    level.add(GOAL, x, y, -1, (16, 16, 32, 16, 16), (x, y))
    x += 180
    ground += [x, y, x, y - 400]
    close()
    bottom = max(e[2] for e in level.entities) + 120
    level.add(BOUND, 0, bottom)
    level.add(BOUND, x, bottom)
    time = 45 if bonus else 40 + 5 * len(plan)
    return level, (3 if bonus else world, time, hint)


def main():
    with open(os.path.join(OUT, 'constants.dat'), 'w') as out:
        for name, value in CONSTANTS:
            out.write('# %s\n%d\n' % (name, value))
    rows = []
    for slot in range(45):
        level, row = build(slot)
        rows.append('%d %d %d\n' % row)
        with open(os.path.join(OUT, 'level_%02d.bin' % slot), 'w') as out:
            out.write(level.text())
    with open(os.path.join(OUT, 'levels.dat'), 'w') as out:
        out.write('# type (0 space, 1 sky, 2 sea, 3 bonus), time limit in seconds, hint text offset\n')
        out.writelines(rows)


main()
