#!/usr/bin/env python3
"""Writes res/values/public.xml: every resource defined under res/ gets the number that
src/main/java/com/oppo/wearable/R.java holds for it (aapt refuses a public name that res/ lacks),
and res/values/ids.xml, which declares the ids that layouts and menus make with @+id.
Run from the project root after adding resources."""
import glob, os, re
import xml.etree.ElementTree as ET

R = open('src/main/java/com/oppo/wearable/R.java').read()
ids = {}
for m in re.finditer(r'static final class (\w+) \{(.*?)\n    \}', R, re.S):
    if m.group(1) == 'styleable':
        continue
    for name, value in re.findall(r'int (\w+) = (\d+);', m.group(2)):
        ids[(m.group(1), name)] = int(value)

defined = set()
VALUE_TYPES = {'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'declare-styleable': None,
               'eat-comment': None, 'public': None, 'skip': None}
for path in glob.glob('res/*/*'):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    if folder != 'values':
        defined.add((folder, os.path.basename(path).split('.')[0]))
        continue
    if os.path.basename(path) in ('public.xml', 'ids.xml'):
        continue
    for el in ET.parse(path).getroot():
        kind = VALUE_TYPES.get(el.tag, el.tag)
        if el.tag == 'item':
            kind = el.get('type')
        if el.tag == 'declare-styleable':
            for attr in el.findall('attr'):
                if attr.get('format') or len(attr):
                    defined.add(('attr', attr.get('name')))
        elif kind:
            defined.add((kind, el.get('name')))
        for child in el.iter():
            ref = (child.text or '') + ' ' + ' '.join(child.attrib.values())
            for t, n in re.findall(r'@\+(id)/(\w+)', ref):
                defined.add((t, n))
made_ids = set()
for path in glob.glob('res/layout*/*.xml') + glob.glob('res/menu*/*.xml'):
    for t, n in re.findall(r'@\+(id)/(\w+)', open(path).read()):
        made_ids.add(n)
defined |= set(('id', n) for n in made_ids)
with open('res/values/ids.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by tools/public_xml.py from the layouts. -->\n<resources>\n')
    out.write(''.join('    <item type="id" name="%s"/>\n' % n for n in sorted(made_ids)) + '</resources>\n')

lines, missing = [], []
for kind, name in sorted(defined):
    number = ids.get((kind, name.replace('.', '_')))
    if number is None:
        missing.append('%s/%s' % (kind, name))
        continue
    lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, number))
with open('res/values/public.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by tools/public_xml.py from R.java. -->\n<resources>\n')
    out.write('\n'.join(lines) + '\n</resources>\n')
if missing:
    print('not in R (aapt numbers them itself):', ' '.join(missing))
