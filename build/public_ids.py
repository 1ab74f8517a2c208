"""Writes a public.xml that gives each resource that src/main/res defines the id that the
project's hand-written R classes give it."""
import os, re, sys

ids = {}
for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        if f != 'R.java':
            continue
        kind = None
        for line in open(os.path.join(root, f), encoding='utf-8'):
            m = re.search(r'class (\w+)', line)
            if m and m.group(1) != 'R':
                kind = m.group(1)
                continue
            m = re.search(r'static int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
            if m and kind and kind != 'styleable':
                ids[(kind, m.group(1))] = int(m.group(2), 0)

# what src/main/res defines, under the names R gives (styles: dots become underscores)
defined = {}
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'bool': 'bool', 'integer': 'integer',
              'style': 'style', 'attr': 'attr', 'array': 'array', 'string-array': 'array',
              'integer-array': 'array', 'plurals': 'plurals', 'drawable': 'drawable', 'fraction': 'fraction'}
res = sys.argv[2]
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for f in os.listdir(os.path.join(res, folder)):
        path = os.path.join(res, folder, f)
        text = open(path, encoding='utf-8', errors='replace').read() if f.endswith('.xml') else ''
        if kind == 'values':
            for m in re.finditer(r'<([\w-]+)\s+(?:[^>]*?\s)?name="([^"]+)"', text):
                tag, name = m.group(1), m.group(2)
                if tag == 'item':
                    t = re.search(r'type="(\w+)"', m.group(0) + text[m.end():m.end() + 80].split('>')[0])
                    tag = t.group(1) if t else None
                k = VALUE_TAGS.get(tag, tag if tag in ('id',) else None)
                if k and not name.startswith('android:'):
                    defined[(k, name.replace('.', '_'))] = name
        else:
            name = f.split('.')[0]
            defined[(kind, name)] = name
        for m in re.finditer(r'@\+id/(\w+)', text):
            defined[('id', m.group(1))] = m.group(1)

print('<?xml version="1.0" encoding="utf-8"?>\n<resources>')
for (kind, name), value in sorted(ids.items(), key=lambda e: e[1]):
    if (kind, name) in defined:
        print('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, defined[(kind, name)], value))
print('</resources>')
