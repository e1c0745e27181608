#!/usr/bin/env python3
"""Make AARs usable in a plain Maven build (run by exec-maven-plugin at generate-sources).
 target/aar/all.txt and target/aar/main.txt list the AARs' paths (maven-dependency-plugin build-classpath).
 1. classes.jar + libs/*.jar of each AAR -> target/classes (main) or target/test-classes (test-only)
 2. res/ of each AAR -> target/aar/res/<name>, rewritten so Debian's aapt (v1, API 29 framework) accepts it
 3. aapt package: R.java for the app and every library package (-> target/generated-sources/aapt)
    and target/aapt/resources.ap_ (resources.arsc + binary manifest) for Robolectric
 4. target/test-classes/com/android/tools/test_config.properties for Robolectric
Usage: aar_prep.py TARGET_DIR BASEDIR"""
import glob, hashlib, io, os, re, shutil, subprocess, sys, zipfile

T, B = sys.argv[1], sys.argv[2]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
FW_API = 29  # Debian bookworm's android-framework-res is Android 10
MANIFEST = os.path.join(B, 'src/main/AndroidManifest.xml')
APP_RES = os.path.join(B, 'src/main/res')
APP_ASSETS = os.path.join(B, 'src/main/assets')
X, RESOUT, GEN, APKDIR = (os.path.join(T, p) for p in ('aar/x', 'aar/res', 'generated-sources/aapt', 'aapt'))
APK = os.path.join(APKDIR, 'resources.ap_')
STAMP = os.path.join(T, 'aar/.stamp')

def listed(name):
    p = os.path.join(T, 'aar', name)
    text = open(p).read().strip() if os.path.exists(p) else ''
    return [x for x in text.split(os.pathsep) if x]

def files_sig():
    h = hashlib.md5()
    for p in sorted(listed('all.txt') + listed('main.txt')):
        h.update(f'{p} {os.path.getsize(p)}\n'.encode())
    for root, _, fs in list(os.walk(APP_RES)) + list(os.walk(APP_ASSETS)):
        for f in sorted(fs):
            p = os.path.join(root, f); h.update(f'{p} {os.path.getmtime(p)}\n'.encode())
    h.update(f'{os.path.getmtime(MANIFEST)} {os.path.getmtime(__file__)}'.encode())
    return h.hexdigest()

def refresh():
    """AAR classes are kept in target/aar/{classes,test-classes}; each build starts
    target/classes and target/test-classes afresh from them (hard links), so kapt never sees the
    previous build's project classes (Hilt's processed-root sentinel, hilt_aggregated_deps, ...)."""
    for n in ('classes', 'test-classes'):
        dst = os.path.join(T, n)
        shutil.rmtree(dst, ignore_errors=True)
        shutil.copytree(os.path.join(T, 'aar', n), dst, copy_function=os.link)

sig = files_sig()
if (os.path.exists(STAMP) and open(STAMP).read() == sig and os.path.exists(APK)
        and os.path.isdir(os.path.join(T, 'aar/classes/androidx'))):
    print('aar_prep: up to date'); refresh(); sys.exit(0)

for d in (X, RESOUT, GEN): shutil.rmtree(d, ignore_errors=True)
for d in (X, RESOUT, GEN, APKDIR, os.path.join(T, 'aar/classes'), os.path.join(T, 'aar/test-classes/com/android/tools')):
    os.makedirs(d, exist_ok=True)

# public attrs of the framework aapt links against (API 29 for Debian's framework-res)
out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
fw_attrs = set(re.findall(r'spec resource 0x[0-9a-f]+ android:attr/(\w+)', out))

main = {os.path.basename(p) for p in listed('main.txt')}
aars = sorted(listed('all.txt'))
res_dirs, pkgs, macros = [], set(), {}
for aar in aars:
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(T, 'aar', 'classes' if os.path.basename(aar) in main else 'test-classes')
    with zipfile.ZipFile(aar) as z:
        z.extractall(os.path.join(X, name))
    d = os.path.join(X, name)
    for jar in [os.path.join(d, 'classes.jar')] + glob.glob(os.path.join(d, 'libs/*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as zj: zj.extractall(dest)
    rtxt = os.path.join(d, 'R.txt')
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        m = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read())
        pkgs.add(m.group(1))
    if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res')):
        res_dirs.append((name, os.path.join(d, 'res')))
        for f in glob.glob(os.path.join(d, 'res/values*/*.xml')):
            for k, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
                macros[k] = v.strip()

def unknown_android_attr(n): return n not in fw_attrs
def fix(text, is_values):
    # aapt2-only syntax -> aapt1 syntax
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>\s*', '', text)
    for _ in range(5):
        text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    # aapt1 rejects a fraction inside <dimen>
    text = re.sub(r'<dimen name="([^"]+)">([-\d.]+%p?)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    # a framework attr re-declared with a format counts as a redefinition in aapt1
    text = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', text)
    # aapt1 wants an id defined before a plain @id/ reference (aapt2 does not)
    if not is_values: text = text.replace('"@id/', '"@+id/')
    # attributes newer than the framework we link against
    text = re.sub(r'\s*<attr name="android:(\w+)"\s*/>', lambda m: '' if unknown_android_attr(m.group(1)) else m.group(0), text)
    text = re.sub(r'\s*<item name="android:(\w+)">[^<]*</item>', lambda m: '' if unknown_android_attr(m.group(1)) else m.group(0), text)
    text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: '' if unknown_android_attr(m.group(1)) and m.group(1) not in ('name',) else m.group(0), text)
    if is_values:  # aapt1 rejects an attr listed twice in one declare-styleable
        def dedupe(m):
            seen, lines = set(), []
            for line in m.group(0).split('\n'):
                a = re.search(r'<attr name="([^"]+)"', line)
                if a and '/>' in line and a.group(1) in seen: continue
                if a: seen.add(a.group(1))
                lines.append(line)
            return '\n'.join(lines)
        text = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)
    return text

args = []
for name, src in res_dirs:
    dst = os.path.join(RESOUT, name)
    for root, _, fs in os.walk(src):
        rel = os.path.relpath(root, src)
        v = re.search(r'-v(\d+)$', rel)
        if v and int(v.group(1)) > FW_API: continue  # e.g. values-v31, color-v31: need API 31 framework resources
        os.makedirs(os.path.join(dst, rel), exist_ok=True)
        for f in fs:
            s, t = os.path.join(root, f), os.path.join(dst, rel, f)
            if f.endswith('.xml'):
                open(t, 'w', encoding='utf-8').write(fix(open(s, encoding='utf-8').read(), rel.startswith('values')))
            else:
                shutil.copyfile(s, t)
    args += ['-S', dst]

cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', MANIFEST, '-I', FRAMEWORK, '-S', APP_RES] + args + ['-J', GEN, '-F', APK]
if os.path.isdir(APP_ASSETS): cmd += ['-A', APP_ASSETS]
r = subprocess.run(cmd, capture_output=True, text=True)
if r.returncode:
    sys.stderr.write(r.stderr[-20000:]); sys.exit(r.returncode)

# Each library package gets an R holding only the symbols of its own R.txt, with the app R's values
# (one full copy of the app R per package would be ~100 MB of source).
app_pkg = re.search(r'package="([^"]+)"', open(MANIFEST, encoding='utf-8').read()).group(1)
app_r = open(os.path.join(GEN, *app_pkg.split('.'), 'R.java'), encoding='utf-8').read()
# Framework attrs newer than the framework aapt links against are dropped from the libraries'
# styleables above, but library code still reads them by index (androidx.core reads
# ColorStateListItem_android_lStar for every color state list). Put them back into the app R with
# their ids on the API the app runs on, keeping each styleable's ids sorted.
NEWER_ATTRS = {'lStar': 0x01010647}
def restore_newer_attrs(r_java):
    needed = {}
    for d in glob.glob(os.path.join(X, '*', 'R.txt')):
        for line in open(d, encoding='utf-8'):
            m = re.match(r'int styleable (\w+)_android_(\w+) ', line)
            if m and m.group(2) in NEWER_ATTRS:
                needed.setdefault(m.group(1), set()).add(m.group(2))
    for styleable, attrs in needed.items():
        arr = re.search(r'public static final int\[\] %s = \{([^}]*)\};' % styleable, r_java)
        if not arr: continue
        ids = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', arr.group(1))]
        fields = re.findall(r'public static final int %s_(\w+) = (\d+);' % styleable, r_java)
        names = {int(i): n for n, i in fields}
        entries = sorted([(ids[i], names.get(i)) for i in range(len(ids))] + [(NEWER_ATTRS[a], 'android_' + a) for a in attrs])
        r_java = r_java.replace(arr.group(0), 'public static final int[] %s = { %s };' % (styleable, ', '.join('0x%08x' % i for i, _ in entries)))
        index = {n: i for i, (_, n) in enumerate(entries) if n}
        r_java = re.sub(r'public static final int %s_(\w+) = \d+;' % styleable,
                        lambda m: 'public static final int %s_%s = %d;' % (styleable, m.group(1), index[m.group(1)]), r_java)
        r_java = r_java.replace('public static final int[] %s = {' % styleable, ''.join(
            'public static final int %s_%s = %d;\n        ' % (styleable, n, index[n]) for n in index if n.startswith('android_') and n[8:] in attrs)
            + 'public static final int[] %s = {' % styleable, 1)
    return r_java
app_r = restore_newer_attrs(app_r)
open(os.path.join(GEN, *app_pkg.split('.'), 'R.java'), 'w', encoding='utf-8').write(app_r)
values = {}
for cls, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', app_r, flags=re.S):
    for decl, name, val in re.findall(r'public static final (int(?:\[\])?) (\w+)\s*=\s*([^;]+);', body, flags=re.S):
        values[(cls, name)] = (decl, ' '.join(val.split()))
for pkg in sorted(pkgs):
    wanted = {}
    for d in glob.glob(os.path.join(X, '*')):
        m = os.path.join(d, 'AndroidManifest.xml')
        if not os.path.exists(os.path.join(d, 'R.txt')) or not os.path.exists(m): continue
        if re.search(r'package="([^"]+)"', open(m, encoding='utf-8').read()).group(1) != pkg: continue
        for line in open(os.path.join(d, 'R.txt'), encoding='utf-8'):
            parts = line.split()
            if len(parts) >= 3 and (parts[1], parts[2]) in values:
                wanted.setdefault(parts[1], set()).add(parts[2])
    out = [f'package {pkg};\n\npublic final class R {{']
    for cls in sorted(wanted):
        out.append(f'    public static final class {cls} {{')
        for name in sorted(wanted[cls]):
            decl, val = values[(cls, name)]
            out.append(f'        public static final {decl} {name} = {val};')
        out.append('    }')
    out.append('}\n')
    dest = os.path.join(GEN, *pkg.split('.'))
    os.makedirs(dest, exist_ok=True)
    open(os.path.join(dest, 'R.java'), 'w', encoding='utf-8').write('\n'.join(out))
with open(os.path.join(T, 'aar/test-classes/com/android/tools/test_config.properties'), 'w') as f:
    f.write(f'android_merged_manifest={MANIFEST}\nandroid_resource_apk={APK}\n')
open(STAMP, 'w').write(sig)
refresh()
print(f'aar_prep: {len(aars)} AARs, {len(res_dirs)} res dirs, {len(pkgs)} R packages, {len(macros)} macros inlined')
