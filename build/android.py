#!/usr/bin/env python3
"""Build step run by Maven before compiling (pom.xml, phase initialize).

1. Resolves the Android libraries in build/android-deps.txt with Maven (AARs and jars, pinned).
2. Unpacks their classes into target/classes (Maven puts no AAR on a class path) and their res/
   for aapt.
3. Lays out target/build-src: the sources of src/main/java and stubs/ less build/left-out.txt.
4. Runs Debian's aapt over src/main/res and the libraries' res: R.java for the app package and
   every library package, and target/resources.ap_ with the manifest, which Robolectric loads
   (target/test-classes/com/android/tools/test_config.properties).
"""
import fnmatch, hashlib, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
DEPS = os.path.join(TARGET, 'deps')
CLASSES = os.path.join(TARGET, 'classes')
SRC = os.path.join(TARGET, 'build-src')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
M2 = os.path.expanduser('~/.m2/repository')
# Provided by the main pom at the compiler's own version.
SKIP = re.compile(r'^org\.jetbrains\.kotlin:kotlin-stdlib')


def version_key(v):
    return [int(x) if x.isdigit() else -1 for x in re.split(r'[.\-]', v)]


def mvn(pom, *goals):
    subprocess.run(['mvn', '-q', '-B', '-f', pom, *goals], check=True)


def pom_xml(deps, managed=()):
    dep = '<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type>%s</dependency>'
    excl = '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
    return ('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
            '<groupId>local</groupId><artifactId>android-deps</artifactId><version>1</version>'
            '<dependencyManagement><dependencies>%s</dependencies></dependencyManagement>'
            '<dependencies>%s</dependencies></project>') % (
        ''.join(dep % (g, a, v, t, '') for g, a, v in managed for t in ('aar', 'jar')),
        ''.join(dep % (g, a, v, t, excl if flat else '') for g, a, v, t, flat in deps))


def packaging(g, a, v):
    base = os.path.join(M2, *g.split('.'), a, v, '%s-%s.' % (a, v))
    try:
        text = open(base + 'pom').read()
    except OSError:
        return 'jar'
    return 'aar' if '<packaging>aar</packaging>' in text else 'jar'


def fetch():
    """Resolves the graph and copies every library file into target/deps/libs."""
    lines = [l.split() for l in open(os.path.join(ROOT, 'build', 'android-deps.txt')) if l.strip() and not l.startswith('#')]
    use = [tuple(x[1].split(':')) for x in lines if x[0] == 'use']
    pins = [tuple(x[1].split(':')) for x in lines if x[0] == 'pin']
    skip = {x[1] for x in lines if x[0] == 'skip'}
    os.makedirs(DEPS, exist_ok=True)
    collect = os.path.join(DEPS, 'collect.xml')
    open(collect, 'w').write(pom_xml([(g, a, v, t, False) for g, a, v, t in use], pins))
    tree = os.path.join(DEPS, 'tree.txt')
    mvn(collect, 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree', '-DoutputFile=' + tree)
    found = {}
    for g, a, t, v in re.findall(r'([\w.\-]+):([\w.\-]+):(aar|jar):([\w.\-]+):\w+', open(tree).read()):
        if g != 'local' and not SKIP.match('%s:%s' % (g, a)):
            if version_key(v) > version_key(found.get((g, a), '0')):
                found[(g, a)] = v
    flat = []
    for (g, a), v in sorted(found.items()):
        # A multiplatform root whose Android or JVM part is in the graph brings nothing of its own.
        if (g, a + '-android') in found or (g, a + '-jvm') in found or '%s:%s' % (g, a) in skip:
            continue
        flat.append((g, a, v, packaging(g, a, v), True))
    flat_pom = os.path.join(DEPS, 'flat.xml')
    open(flat_pom, 'w').write(pom_xml(flat))
    libs = os.path.join(DEPS, 'libs')
    shutil.rmtree(libs, ignore_errors=True)
    mvn(flat_pom, 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies',
        '-DoutputDirectory=' + libs, '-Dmdep.prependGroupId=true')
    return libs


def unpack(libs):
    """AAR and jar classes into target/classes; AAR res and packages for aapt."""
    res_dirs, packages = [], []
    aars = os.path.join(DEPS, 'aars')
    shutil.rmtree(aars, ignore_errors=True)
    os.makedirs(CLASSES, exist_ok=True)

    def add_jar(z):
        for name in z.namelist():
            if name.endswith('/') or name == 'module-info.class' or name.startswith('META-INF/versions/') \
                    or re.match(r'META-INF/[^/]*\.(SF|RSA|DSA|MF)$', name):
                continue
            out = os.path.join(CLASSES, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            # Service lists of several libraries are merged, not overwritten.
            with open(out, 'ab' if name.startswith('META-INF/services/') else 'wb') as f:
                f.write(z.read(name) + (b'\n' if name.startswith('META-INF/services/') else b''))

    for lib in sorted(os.listdir(libs)):
        path = os.path.join(libs, lib)
        if lib.endswith('.jar'):
            with zipfile.ZipFile(path) as z:
                add_jar(z)
            continue
        out = os.path.join(aars, lib[:-4])
        with zipfile.ZipFile(path) as z:
            z.extractall(out)
        inner_libs = os.path.join(out, 'libs')
        for inner in ['classes.jar'] + (sorted('libs/' + n for n in os.listdir(inner_libs)) if os.path.isdir(inner_libs) else []):
            if os.path.exists(os.path.join(out, inner)):
                with zipfile.ZipFile(os.path.join(out, inner)) as z:
                    add_jar(z)
        r_txt = os.path.join(out, 'R.txt')
        if os.path.exists(r_txt) and os.path.getsize(r_txt):
            packages.append(re.search(r'package="([^"]+)"', open(os.path.join(out, 'AndroidManifest.xml')).read()).group(1))
        res = os.path.join(out, 'res')
        if os.path.isdir(res):
            # android:lStar (API 31) is unknown to the API 29 framework that aapt links against, and
            # aapt reads ids only in their <item type="id"> form.
            for d, _, files in os.walk(res):
                for n in files:
                    if n.endswith('.xml'):
                        p = os.path.join(d, n)
                        text = open(p, encoding='utf-8').read()
                        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>',
                                       re.sub(r'[^\n]*android:lStar[^\n]*\n', '', text))
                        # Nor a format on a framework attribute, nor an @id that the layout declares later.
                        fixed = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', fixed)
                        if os.path.basename(d).startswith('layout'):
                            fixed = fixed.replace('"@id/', '"@+id/')
                        if fixed != text:
                            open(p, 'w', encoding='utf-8').write(fixed)
            res_dirs.append(res)
    return res_dirs, packages


def lay_out_sources():
    """target/build-src holds links to every source that is in the build."""
    left_out = [l.strip() for l in open(os.path.join(ROOT, 'build', 'left-out.txt')) if l.strip() and not l.startswith('#')]
    shutil.rmtree(SRC, ignore_errors=True)
    for top in ('src/main/java', 'stubs'):
        base = os.path.join(ROOT, top)
        for d, _, files in os.walk(base):
            for n in files:
                rel = os.path.relpath(os.path.join(d, n), base)
                # The last pattern that matches decides; '!' brings a file back in.
                out_of_build = False
                for p in left_out:
                    if fnmatch.fnmatch('%s/%s' % (top, rel), p.lstrip('!')):
                        out_of_build = not p.startswith('!')
                if not n.endswith(('.kt', '.java')) or out_of_build:
                    continue
                out = os.path.join(SRC, rel)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                os.symlink(os.path.join(d, n), out)


def aapt(res_dirs, packages):
    manifest = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
    app_package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    imported = set()
    for d, _, files in os.walk(SRC):
        for n in files:
            imported.update(re.findall(r'^import ([a-z][\w.]*)\.R\b', open(os.path.join(d, n), encoding='utf-8').read(), re.M))
    extra = [p for p in sorted(imported) + packages if p != app_package]
    apk = os.path.join(TARGET, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
           '-I', FRAMEWORK, '-J', SRC, '-F', apk, '--extra-packages', ':'.join(dict.fromkeys(extra)),
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for r in res_dirs:
        cmd += ['-S', r]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    subprocess.run(cmd, check=True)
    # androidx.core reads a colour list's android:lStar, which the API 29 framework lacks (its lines
    # were dropped above): its index is the library's own lStar.
    for d, _, files in os.walk(SRC):
        if 'R.java' in files:
            p = os.path.join(d, 'R.java')
            text = open(p, encoding='utf-8').read()
            fixed = re.sub(r'( +)public static final int ColorStateListItem_lStar = (\d+);',
                           r'\g<0>\n\1public static final int ColorStateListItem_android_lStar = \2;', text)
            if fixed != text:
                open(p, 'w', encoding='utf-8').write(fixed)
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, apk, app_package))
        if os.path.isdir(assets):
            f.write('android_merged_assets=%s\n' % assets)


def pin():
    """Rewrites the pin lines: the highest version asked for anywhere in the graph, one per library
    (and one per androidx group that is released together), until the graph stops changing."""
    path = os.path.join(ROOT, 'build', 'android-deps.txt')
    lines = open(path).read().splitlines()
    use = [tuple(l.split()[1].split(':')) for l in lines if l.startswith('use ')]
    pins = {tuple(l.split()[1].split(':')[:2]): l.split()[1].split(':')[2] for l in lines if l.startswith('pin ')}
    os.makedirs(DEPS, exist_ok=True)
    collect, tree = os.path.join(DEPS, 'collect.xml'), os.path.join(DEPS, 'tree.txt')
    together = ('androidx.lifecycle', 'androidx.compose.ui', 'androidx.compose.runtime', 'androidx.compose.foundation',
                'androidx.compose.animation', 'androidx.savedstate', 'androidx.activity', 'androidx.room',
                'androidx.sqlite', 'androidx.work', 'io.ktor', 'org.jetbrains.kotlinx:kotlinx-coroutines')
    while True:
        open(collect, 'w').write(pom_xml([(g, a, v, t, False) for g, a, v, t in use],
                                         [(g, a, v) for (g, a), v in pins.items()]))
        r = subprocess.run(['mvn', '-q', '-B', '-f', collect, 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree',
                            '-Dverbose', '-DoutputFile=' + tree], capture_output=True, text=True)
        conflict = re.search(r'Could not resolve version conflict among \[(.*?)\] ->', r.stdout + r.stderr)
        if conflict:
            text = re.sub(r':\[([\w.\-]+),[\w.\-]+\]', r':\1', conflict.group(1)).replace('[', '').replace(']', '')
            text = re.sub(r'(:(?:aar|jar):[\w.\-]+)(?=,| ->|$)', r'\1:compile', text)
        elif r.returncode:
            sys.exit(r.stdout + r.stderr)
        else:
            text = open(tree).read()
        seen = {}
        for g, a, v, v2 in re.findall(r'([\w.\-]+):([\w.\-]+):(?:aar|jar):([\w.\-]+):\w+(?:[^\n,]*?version managed from \[?([\w.\-]+))?', text):
            seen.setdefault((g, a), set()).update([v] + ([v2] if v2 and v2 != 'unspecified' else []))
        for (g, a), v in pins.items():
            seen.setdefault((g, a), set()).add(v)
        for group in together:
            keys = [k for k in seen if (':'.join(k) if ':' in group else k[0]).startswith(group) and 'icons' not in k[1]]
            if keys:
                top = max((v for k in keys for v in seen[k]), key=version_key)
                for k in keys:
                    seen[k].add(top)
        new = {k: max(vs, key=version_key) for k, vs in seen.items() if k[0] != 'local'}
        if new == pins and not conflict:
            break
        pins = new
    keep = [l for l in lines if not l.startswith('pin ')]
    open(path, 'w').write('\n'.join(keep + ['pin %s:%s:%s' % (g, a, v) for (g, a), v in sorted(pins.items())]) + '\n')


def main():
    if sys.argv[1:] == ['--pin']:
        return pin()
    inputs = hashlib.sha1((open(os.path.join(ROOT, 'build', 'android-deps.txt')).read()
                           + open(__file__).read()).encode()).hexdigest()
    stamp = os.path.join(DEPS, 'stamp')
    state = os.path.join(DEPS, 'unpacked.txt')
    if not (os.path.exists(stamp) and open(stamp).read() == inputs and os.path.exists(os.path.join(CLASSES, 'androidx'))):
        res_dirs, packages = unpack(fetch())
        open(state, 'w').write('\n'.join(res_dirs) + '\n--\n' + '\n'.join(packages))
        open(stamp, 'w').write(inputs)
    res_dirs, packages = [p.split() for p in open(state).read().split('\n--\n')]
    lay_out_sources()
    aapt(res_dirs, packages)


if __name__ == '__main__':
    sys.exit(main())
