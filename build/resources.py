#!/usr/bin/env python3
"""Android resources for the Maven build (run by exec-maven-plugin at generate-sources).

Unpacks the AARs that Maven lists, patches what aapt v1 rejects in them, pins src/main/res to the
ids of the first commit's R.java (a generated res/values/public.xml), runs Debian's aapt into
target/resources.ap_ and the libraries' R classes, sets aside aapt's own app R, puts the AARs'
classes on the classpath and prints the R names that the code uses and no res defines.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = sys.argv[1]
APP = 'com.syvafen.filecleaner'
T = 'target'
R_JAVA = 'src/main/java/com/syvafen/filecleaner/R.java'
CODE = ['src/main/java', 'stubs']
GEN = T + '/generated-sources/aapt'


def listed(name):
    with open(f'{T}/aars-{name}.txt') as f:
        text = f.read().strip()
    return [p for p in text.split(os.pathsep) if p]


def unpack(aar, classes_dir):
    parts = aar.split(os.sep)
    folder = f'{T}/aar/{parts[-4]}.{parts[-3]}-{parts[-2]}'
    if not os.path.isdir(folder):
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder)
        patch(folder + '/res')
    jars = [folder + '/classes.jar']
    if os.path.isdir(folder + '/libs'):
        jars += [os.path.join(folder, 'libs', j) for j in sorted(os.listdir(folder + '/libs'))]
    for jar in jars:
        if jar.endswith('.jar') and os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir)
    return folder


def patch(res):
    """aapt v1 rejects <id name=/> in values, a format on an android: attr in a styleable, and an
    @id/ reference in a layout to an id that the layout makes further down."""
    for d, _, files in os.walk(res):
        if os.path.basename(d).startswith('layout'):
            for f in files:
                p = os.path.join(d, f)
                with open(p, encoding='utf-8') as h:
                    text = h.read()
                with open(p, 'w', encoding='utf-8') as h:
                    h.write(text.replace('"@id/', '"@+id/'))
        if not os.path.basename(d).startswith('values'):
            continue
        for f in files:
            p = os.path.join(d, f)
            with open(p, encoding='utf-8') as h:
                text = h.read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
            new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', new)
            if new != text:
                with open(p, 'w', encoding='utf-8') as h:
                    h.write(new)


VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'integer': 'integer', 'bool': 'bool', 'array': 'array', 'string-array': 'array',
              'integer-array': 'array', 'plurals': 'plurals', 'drawable': 'drawable',
              'fraction': 'fraction', 'attr': 'attr'}


def defined(res_dirs):
    """(type, name) of every resource that the res folders define."""
    found = set()
    for res in res_dirs:
        if not os.path.isdir(res):
            continue
        for d in os.listdir(res):
            kind = d.split('-')[0]
            for f in os.listdir(os.path.join(res, d)):
                p = os.path.join(res, d, f)
                with open(p, 'rb') as h:
                    text = h.read().decode('utf-8', 'replace')
                if kind == 'values':
                    for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
                        if tag == 'item':
                            m = re.search(r'<item\s[^>]*type="(\w+)"[^>]*name="%s"|<item\s[^>]*name="%s"[^>]*type="(\w+)"'
                                          % (re.escape(name), re.escape(name)), text)
                            if m:
                                found.add((m.group(1) or m.group(2), name))
                        elif tag in VALUE_TAGS and not name.startswith('android:'):
                            found.add((VALUE_TAGS[tag], name))
                else:
                    found.add((kind, f.split('.')[0]))
                if f.endswith('.xml'):
                    for name in re.findall(r'@\+id/([\w.]+)', text):
                        found.add(('id', name))
    return found


def r_entries():
    entries, kind = [], None
    with open(R_JAVA) as f:
        for line in f:
            m = re.search(r'class (\w+) \{', line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r'int (\w+) = (\d+);', line)
            if m and kind != 'styleable':
                entries.append((kind, m.group(1), int(m.group(2))))
    return entries


def pins(found, folder):
    """public.xml: one <public> per R.java entry whose resource exists, so aapt keeps its id."""
    by_field = {(k, n.replace('.', '_')): n for k, n in found}
    lines = []
    for kind, field, value in r_entries():
        name = by_field.get((kind, field))
        if name is None:
            continue
        if kind == 'id':
            lines.append(f'    <item type="id" name="{name}"/>')
        lines.append(f'    <public type="{kind}" name="{name}" id="0x{value:08x}"/>')
    os.makedirs(folder + '/values', exist_ok=True)
    with open(folder + '/values/public.xml', 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(lines) + '\n</resources>\n')


def report(found):
    """The R names that the code uses and no res defines: work still open."""
    names = {(k, n.replace('.', '_')) for k, n in found}
    used = set()
    for top in CODE:
        for d, _, files in os.walk(top):
            for f in files:
                if f.endswith(('.java', '.kt')) and f != 'R.java':
                    with open(os.path.join(d, f), encoding='utf-8') as h:
                        text = h.read()
                    for m in re.finditer(r'(?<![\w.])(?:com\.syvafen\.filecleaner\.)?R\.(\w+)\.(\w+)', text):
                        if m.group(1) != 'styleable':
                            used.add((m.group(1), m.group(2)))
    open_names = sorted(f'R.{k}.{n}' for k, n in used if (k, n) not in names)
    print(f'[resources] R names used in the code that no res defines: {len(open_names)}')
    for n in open_names:
        print('    ' + n)


def main():
    libs = [unpack(a, T + '/classes') for a in listed('main')]
    main_set = set(listed('main'))
    for a in listed('test'):
        if a not in main_set:
            unpack(a, T + '/test-classes')
    res_dirs = ['src/main/res'] + [lib + '/res' for lib in libs]
    found = defined(res_dirs)
    pins(found, T + '/pins')
    packages = []
    for lib in libs:
        with open(lib + '/AndroidManifest.xml') as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
           '-I', FRAMEWORK, '-S', 'src/main/res', '-S', T + '/pins']
    for res in res_dirs[1:]:
        if os.path.isdir(res):
            cmd += ['-S', res]
    cmd += ['-J', GEN, '-F', T + '/resources.ap_', '--extra-packages', ':'.join(packages)]
    subprocess.run(cmd, check=True)
    os.replace(f'{GEN}/{APP.replace(".", "/")}/R.java', T + '/aapt-app-R.java')
    report(found)


main()
