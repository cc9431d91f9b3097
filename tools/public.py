#!/usr/bin/env python3
# Pins every resource that src/main/res defines to the id the first commit's R.java gives it:
# writes res/values/ids.xml (the ids that layouts declare with @+id/) and res/values/public.xml.
import os, re, sys
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/it/qualador/five5colors/R.java')).read()
ids = {}
for block in re.finditer(r'static final class (\w+) \{(.*?)\n    \}', rjava, re.S):
	for name, val in re.findall(r'int (\w+) = (\d+);', block.group(2)):
		ids[(block.group(1), name)] = int(val)
defined, layout_ids = set(), set()
tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'integer': 'integer',
	'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'attr': 'attr', 'drawable': 'drawable'}
for folder in sorted(os.listdir(res)):
	kind = folder.split('-')[0]
	for f in sorted(os.listdir(os.path.join(res, folder))):
		path = os.path.join(res, folder, f)
		text = open(path, errors='ignore').read() if f.endswith('.xml') else ''
		layout_ids.update(re.findall(r'@\+id/(\w+)', text))
		if kind != 'values':
			defined.add((kind, f.split('.')[0]))
		elif f not in ('public.xml', 'ids.xml'):
			for tag, name in re.findall(r'<([\w-]+)\s+(?:[^>]*?\s)?name="([\w.]+)"', text):
				if tag in tags:
					defined.add((tags[tag], name))
			for kind2, name in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
				defined.add((kind2, name))
with open(os.path.join(res, 'values/ids.xml'), 'w') as out:
	out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for name in sorted(layout_ids):
		out.write('\t<item type="id" name="%s"/>\n' % name)
		defined.add(('id', name))
	out.write('</resources>\n')
missing = []
with open(os.path.join(res, 'values/public.xml'), 'w') as out:
	out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for kind, name in sorted(defined):
		key = (kind, name.replace('.', '_'))
		if key in ids:
			out.write('\t<public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[key]))
		else:
			missing.append('%s/%s' % key)
	out.write('</resources>\n')
if missing:
	sys.exit('not in R.java: ' + ', '.join(missing))
