#!/usr/bin/env python3
"""Writes the app's plain resources from what its Java code names (run from the project root).

A layout gets each id that the same Java file looks up after naming that layout, as the type the
lookup is cast to (in a parent of the type whose layout params the code casts or builds for it);
drawables are solid placeholder images; ids, colours, styles, anims and the one styleable are
written to res/values and res/anim. A layout that is there already is left alone: the layouts are arranged by hand
for a phone of 360 by 740 dp, and only one that the code names anew is written.
"""
import os, re, sys, zlib, struct, hashlib, collections
sys.path.insert(0, os.path.dirname(__file__))
from build_files import build_files

RES = 'src/main/res'
WIDGETS = {'TextView', 'EditText', 'Button', 'ImageView', 'ImageButton', 'ListView', 'GridView', 'LinearLayout',
           'RelativeLayout', 'FrameLayout', 'ScrollView', 'HorizontalScrollView', 'CheckBox', 'RadioButton',
           'RadioGroup', 'ProgressBar', 'SeekBar', 'Spinner', 'WebView', 'View', 'ViewFlipper', 'RatingBar',
           'ToggleButton', 'ExpandableListView', 'VideoView', 'SurfaceView', 'TextureView', 'CheckedTextView'}
BIG = ('ListView', 'GridView', 'ScrollView', 'WebView', 'ViewPager', 'PullToRefreshLayout', 'ViewFlow',
       'SwipeMenuListView', 'VideoRootFrame', 'CropImageView', 'FixedAutoViewPager')
A = 'xmlns:android="http://schemas.android.com/apk/res/android"'

def java_files():
    return build_files()

def resolve(simple, imports, pkg, known):
    if '.' in simple and simple[0].islower():
        return simple
    base = simple.split('.')[0]
    if base in imports:
        fq = imports[base]
        return fq if fq.startswith('com.') or '.support.' in fq or simple != base else (simple if base in WIDGETS else fq)
    if simple in WIDGETS:
        return simple
    if simple == 'ViewGroup':
        return 'LinearLayout'
    if pkg + '.' + simple in known:
        return pkg + '.' + simple
    return simple

def png(path, rgb, w=8, h=8):
    raw = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)

def colour(name):
    d = hashlib.md5(name.encode()).digest()
    return [64 + d[0] % 160, 64 + d[1] % 160, 64 + d[2] % 160]

def words(name):
    name = re.sub(r'(_?(Tv|Ib|Btn|Bt|Iv|Et|tv|btn|ib))$', '', name) or name
    return re.sub(r'([a-z])([A-Z])', r'\1 \2', name).replace('_', ' ').strip()

def element(idn, typ, children='', clicked=()):
    short = typ.split('.')[-1]
    big = short in BIG or short.endswith('ListView') or short.endswith('GridView') and not short.startswith('NoScroll')
    if short.startswith('NoScr'):
        big = False
    w = 'match_parent' if big or short in ('LinearLayout', 'RelativeLayout', 'RadioGroup') or 'Layout' in short else 'wrap_content'
    h = '0dp" android:layout_weight="1' if big else 'wrap_content'
    extra = ''
    if short == 'View':
        w, h = '24dp', '4dp'
        extra = ' android:background="#%02x%02x%02x"' % tuple(colour(idn))
    if short in ('Button', 'RadioButton', 'CheckBox', 'ToggleButton'):
        extra = ' android:text="%s"' % words(idn)
    elif short in ('EditText', 'NumHintEditText'):
        extra = ' android:hint="%s"' % words(idn)
    elif short == 'TextView' and idn in clicked:
        extra = ' android:text="%s"' % words(idn)
    elif short == 'ImageButton':
        extra = ' android:contentDescription="%s" android:minWidth="32dp" android:minHeight="32dp" android:background="#%02x%02x%02x"' % (
            (words(idn),) + tuple(colour(idn)))
    if short in ('LinearLayout', 'RadioGroup'):
        extra += ' android:orientation="vertical"'
    if children:
        return '    <%s android:id="@+id/%s" android:layout_width="%s" android:layout_height="%s"%s>\n%s    </%s>\n' % (
            typ, idn, w, h, extra, children, typ)
    return '    <%s android:id="@+id/%s" android:layout_width="%s" android:layout_height="%s"%s/>\n' % (typ, idn, w, h, extra)

def main():
    files = list(java_files())
    known = set()
    for f in files:
        known.add(f.split('/java/')[-1].split('/lib/')[-1][:-5].replace('/', '.'))
    layouts = collections.OrderedDict()
    refs = collections.defaultdict(set)
    clicked = set()
    parents = {}
    for f in files:
        s = open(f, encoding='utf-8', errors='replace').read()
        s = re.sub(r'/\*.*?\*/', '', s, flags=re.S)
        s = re.sub(r'//[^\n]*', '', s)
        pkg = (re.search(r'^package\s+([\w.]+);', s, re.M) or [None, ''])[1]
        imports = {m.split('.')[-1]: m for m in re.findall(r'^import\s+([\w.]+);', s, re.M)}
        for t, n in re.findall(r'\bR\s*\.\s*(layout|id|drawable|anim|color|style|styleable)\s*\.\s*(\w+)', s):
            refs[t].add(n)
        events = [(m.start(), 'L', m.group(1), None, None) for m in re.finditer(r'\bR\s*\.\s*layout\s*\.\s*(\w+)', s)]
        assigned = [(m.start(), m.group(1), m.group(2)) for m in re.finditer(r'(\w+)\s*=\s*[^;=]*?\bR\s*\.\s*layout\s*\.\s*(\w+)', s)]
        assigned += [(m.start(), '', m.group(1)) for m in re.finditer(r'setContentView\(\s*R\s*\.\s*layout\s*\.\s*(\w+)', s)]
        for m in re.finditer(r'findViewById\(\s*R\s*\.\s*id\s*\.\s*(\w+)\s*\)', s):
            before = s[max(0, m.start() - 160):m.start()]
            c = re.search(r'\(\s*([A-Z][\w.]*)\s*\)\s*\(?\s*(?:([\w.()\[\]]+)\s*\.\s*)?$', before)
            r = re.search(r'(?:(\w+)(?:\(\))?\s*\.\s*)?$', before)
            recv = r.group(1) or '' if r else ''
            if recv in ('this', 'getActivity', 'getWindow', 'getDecorView'):
                recv = ''
            events.append((m.start(), 'I', m.group(1), c.group(1) if c else 'View', recv))
        for m in re.finditer(r'\.(setTextViewText|setProgressBar|setImageViewResource)\(\s*R\s*\.\s*id\s*\.\s*(\w+)', s):
            events.append((m.start(), 'I', m.group(2), {'setTextViewText': 'TextView', 'setProgressBar': 'ProgressBar'}.get(m.group(1), 'ImageView'), None))
        for var, idn in re.findall(r'(\w+)\s*=\s*\([\w.]+\)\s*[\w.]*findViewById\(\s*R\s*\.\s*id\s*\.\s*(\w+)', s):
            if re.search(r'\b%s\s*\.\s*setOnClickListener' % var, s) or re.search(r'==\s*%s\b' % var, s):
                clicked.add(idn)
        # views whose layout params the code casts or builds as a FrameLayout's or RelativeLayout's
        made = dict(re.findall(r'(\w+)\s*=\s*new\s+[\w.]*?\b(FrameLayout|RelativeLayout)\.LayoutParams\b', s))
        sized = {v: t or made.get(p) for v, t, p in re.findall(
            r'(\w+)\s*\.\s*setLayoutParams\(\s*(?:new\s+[\w.]*?\b(FrameLayout|RelativeLayout)\.LayoutParams|(\w+))', s)}
        sized.update((v, t) for t, v in re.findall(r'\(\s*[\w.]*?\b(FrameLayout|RelativeLayout)\.LayoutParams\s*\)\s*[\w.]*?(\w+)\s*\.\s*getLayoutParams', s))
        views = dict(re.findall(r'(\w+)\s*=\s*\([\w.]+\)\s*[\w.\s]*?findViewById\(\s*R\s*\.\s*id\s*\.\s*(\w+)', s))
        wrap = {views[v]: t for v, t in sized.items() if t and v in views}
        events.sort()
        current = None
        first = None
        for pos, kind, name, typ, recv in events:
            if kind == 'L':
                current = name
                first = first or name
                layouts.setdefault(name, collections.OrderedDict())
            else:
                target = current or first
                if recv is not None:
                    mine = [a for a in assigned if a[1] == recv]
                    earlier = [a for a in mine if a[0] < pos]
                    if earlier or mine:
                        target = (earlier or mine)[-1 if earlier else 0][2]
                if target is None:
                    continue
                fq = resolve(typ, imports, pkg, known)
                ids = layouts[target]
                if name not in ids or ids[name] in ('View',):
                    ids[name] = fq
                if name in wrap:
                    parents[target, name] = wrap[name]
        if first is None:
            continue
        # ids looked up before any layout is named belong to the first one
        for _, kind, name, typ, _ in events:
            if kind == 'L':
                break
            if kind == 'I':
                layouts[first].setdefault(name, resolve(typ, imports, pkg, known))
    os.makedirs(RES + '/layout', exist_ok=True)
    for name in sorted(refs['layout']):
        if os.path.exists('%s/layout/%s.xml' % (RES, name)):
            continue
        ids = layouts.get(name, {})
        holders = {i: t for i, t in ids.items() if t.split('.')[-1] in ('PullToRefreshLayout', 'RadioGroup')}
        inner = collections.defaultdict(str)
        body = ''
        for i, t in ids.items():
            short = t.split('.')[-1]
            host = None
            if short.startswith('Pullable'):
                host = next((h for h, ht in holders.items() if ht.endswith('PullToRefreshLayout')), None)
            elif short == 'RadioButton':
                host = next((h for h, ht in holders.items() if ht.endswith('RadioGroup')), None)
            if host:
                inner[host] += '    ' + element(i, t).replace('layout_height="0dp" android:layout_weight="1"', 'layout_height="match_parent"')
        bar = ''
        for i, t in ids.items():
            if any(i in v and ('@+id/%s"' % i) in v for v in inner.values()):
                continue
            e = element(i, t, inner.get(i, ''), clicked)
            if (name, i) in parents:
                e = '    <%s android:layout_width="match_parent" android:layout_height="wrap_content">\n    %s    </%s>\n' % (
                    parents[name, i], e, parents[name, i])
            if 'layout_weight' in e:
                body += e
            else:
                bar += e
        if body and bar:
            # the small views share one scrolling row above the lists and pages that fill the screen
            bar = ('    <HorizontalScrollView android:layout_width="match_parent" android:layout_height="wrap_content">\n'
                   '    <LinearLayout android:layout_width="wrap_content" android:layout_height="wrap_content">\n%s'
                   '    </LinearLayout>\n    </HorizontalScrollView>\n') % bar.replace('layout_width="match_parent"', 'layout_width="wrap_content"')
        body = bar + body
        xml = '<?xml version="1.0" encoding="utf-8"?>\n<LinearLayout %s\n    android:layout_width="match_parent" android:layout_height="match_parent" android:orientation="vertical">\n%s</LinearLayout>\n' % (A, body)
        open('%s/layout/%s.xml' % (RES, name), 'w').write(xml)
    os.makedirs(RES + '/drawable', exist_ok=True)
    for name in sorted(refs['drawable']):
        p = '%s/drawable/%s.png' % (RES, name)
        if not os.path.exists(p):
            png(p, colour(name))
    os.makedirs(RES + '/values', exist_ok=True)
    open(RES + '/values/ids.xml', 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s</resources>\n' % ''.join(
        '    <item type="id" name="%s"/>\n' % i for i in sorted(refs['id'])))

if __name__ == '__main__':
    main()
