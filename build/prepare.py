#!/usr/bin/env python3
"""Build helper run by Maven at generate-sources (see pom.xml).

1. Unpacks the classes of the AARs that maven-dependency-plugin copied (target/aars into target/classes,
   target/test-aars into target/test-classes), as Maven puts no AAR on a class path.
2. Copies each AAR's res, rewritten where Debian's aapt rejects it, and links them with src/main/res against
   framework-res.apk: R.java for io.parking.core, app, app.ui.binding and each library's package, and the
   resource package target/app-res.apk that Robolectric loads (test_config.properties).
3. Lays target/src: links to the sources compiled, src/main/java and stubs/*/ less stubs/server (the stub back
   end, compiled with the tests).
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGES = ['app', 'app.ui.binding']


def unpack(aar_dir, classes_dir, res_root):
    """Unpacks each AAR once; returns (package, res dir or None) for each. What else is in classes_dir is an
    earlier build's output, removed so that no stale class of the app stands beside the new ones."""
    libs, kept = [], set()
    for name in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
        base = name[:-4]
        res_out = os.path.join(res_root, base)
        stamp = os.path.join(T, 'unpacked', base)
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
            package = re.search(r'package="([^"]+)"', aar.read('AndroidManifest.xml').decode()).group(1)
            for entry in aar.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    with zipfile.ZipFile(aar.open(entry)) as jar:
                        for member in jar.namelist():
                            if not member.endswith('/') and member != 'META-INF/MANIFEST.MF':
                                kept.add(os.path.normpath(member))
                                if not os.path.exists(stamp):
                                    jar.extract(member, classes_dir)
            if not os.path.exists(stamp):
                for entry in aar.namelist():
                    if entry.startswith('res/') and not entry.endswith('/'):
                        aar.extract(entry, res_out)
                if os.path.isdir(os.path.join(res_out, 'res')):
                    rewrite(os.path.join(res_out, 'res'))
                os.makedirs(os.path.dirname(stamp), exist_ok=True)
                open(stamp, 'w').close()
        res = os.path.join(res_out, 'res')
        libs.append((package, res if os.path.isdir(res) else None))
    for folder, _, files in os.walk(classes_dir):
        for name in files:
            path = os.path.join(folder, name)
            if os.path.relpath(path, classes_dir) not in kept:
                os.remove(path)
    return libs


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True, check=True).stdout
    return set(re.findall(r'android:attr/(\w+):', out))


ATTRS = None


def rewrite(res):
    """The rewrites that let Debian's aapt (API 29) link the libraries' resources."""
    global ATTRS
    if ATTRS is None:
        ATTRS = framework_attrs()
    for folder in os.listdir(res):
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            if not name.endswith('.xml'):
                continue
            text = original = open(path, encoding='utf-8').read()
            if folder.startswith('values'):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr( [^>]*)? format="[^"]*"([^>]*name="android:[^"]+")', r'<attr\1\2', text)
                text = re.sub(r'(<attr name="android:[^"]+"[^>]*?) format="[^"]*"', r'\1', text)
                text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', styleable, text, flags=re.S)
            elif folder.startswith('layout'):
                text = text.replace('"@id/', '"@+id/')
            if text != original:
                open(path, 'w', encoding='utf-8').write(text)


def styleable(match):
    seen, lines = set(), []
    for line in match.group(0).split('\n'):
        attr = re.match(r'\s*<attr name="([^"]+)"[^>]*/>\s*$', line)
        if attr:
            name = attr.group(1)
            if name in seen or (name.startswith('android:') and name[8:] not in ATTRS):
                continue
            seen.add(name)
        lines.append(line)
    return '\n'.join(lines)


def link(libs):
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    packages = APP_PACKAGES + sorted({p for p, _ in libs} - {'io.parking.core'})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'),
           '-I', FRAMEWORK, '-J', gen, '-F', os.path.join(T, 'app-res.apk'), '--extra-packages', ':'.join(packages)]
    for res in [os.path.join(ROOT, 'src/main/res')] + [r for _, r in libs if r]:
        if os.path.isdir(res):
            cmd += ['-S', res]
    assets = os.path.join(ROOT, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode:
        sys.exit('aapt failed:\n' + result.stderr)
    tools = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(tools, exist_ok=True)
    with open(os.path.join(tools, 'test_config.properties'), 'w') as config:
        config.write(f"android_resource_apk={os.path.join(T, 'app-res.apk')}\n"
                     f"android_merged_manifest={os.path.join(ROOT, 'src/main/AndroidManifest.xml')}\n"
                     "android_custom_package=io.parking.core\n")
        if os.path.isdir(assets):
            config.write(f'android_merged_assets={assets}\n')


def lay_sources():
    src = os.path.join(T, 'src')
    shutil.rmtree(src, ignore_errors=True)
    stubs = os.path.join(ROOT, 'stubs')
    roots = [os.path.join(ROOT, 'src/main/java')] + sorted(
        os.path.join(stubs, d) for d in (os.listdir(stubs) if os.path.isdir(stubs) else []) if d != 'server')
    for root in roots:
        for folder, _, files in os.walk(root):
            for name in files:
                path = os.path.join(folder, name)
                target = os.path.join(src, os.path.relpath(path, root))
                os.makedirs(os.path.dirname(target), exist_ok=True)
                os.symlink(path, target)


if __name__ == '__main__':
    libs = unpack(os.path.join(T, 'aars'), os.path.join(T, 'classes'), os.path.join(T, 'aar-res'))
    unpack(os.path.join(T, 'test-aars'), os.path.join(T, 'test-classes'), os.path.join(T, 'test-aar-res'))
    link(libs)
    lay_sources()
