#!/usr/bin/env python3
"""Resource step of the Maven build (generate-sources).

Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
target/aar-classes and, linked, to target/classes (javac and Robolectric find them there), their res/ is made readable for Debian's
aapt (API 29). aapt then writes R for the app, for every library package and for the app's other
R packages, and the resource package that Robolectric reads (com/android/tools/test_config.properties).
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = sys.argv[1] if len(sys.argv) > 1 else os.path.join(BASE, 'target')
AARS = os.path.join(TARGET, 'aars')
UNPACKED = os.path.join(TARGET, 'aar')
AAR_CLASSES = os.path.join(TARGET, 'aar-classes')
CLASSES = os.path.join(TARGET, 'classes')
R_OUT = os.path.join(TARGET, 'generated-sources', 'r')
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
APP_RES = os.path.join(BASE, 'src', 'main', 'res')
APP_ASSETS = os.path.join(BASE, 'src', 'main', 'assets')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.galsario.remote.pad.v2'
# Packages whose R the code imports besides the app's own: they get the app's R under their name.
R_ALIASES = ['com.galsario.remote', 'com.galsario.remote.v2', 'app', 'app.resources4', 'res', 'ui', 'cmd', 'cmptres',
             'commonres', 'designres', 'fileresources', 'filetransfer', 'sessionui', 'common', 'chatres', 'sessionresources',
             'design', 'remoteresources', 'commonresources', 'base']

QUALIFIED_API = re.compile(r'-v(\d+)$')


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(UNPACKED, name)
    if not os.path.exists(os.path.join(out, '.done')):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        open(os.path.join(out, '.done'), 'w').close()
    return out


def extract_classes(out):
    marker = os.path.join(AAR_CLASSES, '.aar-' + os.path.basename(out))
    if os.path.exists(marker):
        return
    jars = [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar'))
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if not n.endswith('/') and not re.match(r'META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA))$', n):
                        z.extract(n, AAR_CLASSES)
    open(marker, 'w').close()


def package_of(out):
    with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def macros(res):
    found = {}
    for path in glob.glob(os.path.join(res, 'values*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', f.read()):
                found[m.group(1)] = m.group(2)
    return found


def fix_values(text):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', text)

    def styleable(m):
        body = m.group(2)
        body = re.sub(r'<attr (?:format="[^"]*" )?name="(android:[^"]+)"(?: format="[^"]*")?\s*/>',
                      r'<attr name="\1"/>', body)
        seen, lines = set(), []
        for line in body.split('\n'):
            a = re.search(r'<attr name="([^"]+)"\s*/>', line)
            if a:
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
            lines.append(line)
        return m.group(1) + '\n'.join(lines) + m.group(3)

    return re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', styleable, text, flags=re.S)


def fix_res(out, used_ids, declared_ids):
    src = os.path.join(out, 'res')
    dst = os.path.join(out, 'res-aapt')
    if not os.path.isdir(src):
        return None
    shutil.rmtree(dst, ignore_errors=True)
    os.makedirs(dst)
    values = macros(src)
    for folder in sorted(os.listdir(src)):
        api = [int(q[1:]) for q in folder.split('-') if re.fullmatch(r'v\d+', q)]
        if api and api[0] > 29:
            continue
        os.makedirs(os.path.join(dst, folder))
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            target = os.path.join(dst, folder, name)
            if not name.endswith('.xml'):
                shutil.copy(path, target)
                continue
            with open(path, encoding='utf-8') as f:
                text = f.read()
            text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: values.get(m.group(1), m.group(0)), text)
            text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
            if folder.startswith('values'):
                text = fix_values(text)
                declared_ids.update(re.findall(r'<item type="id" name="([^"]+)"', text))
            else:
                declared_ids.update(re.findall(r'@\+id/([A-Za-z0-9_]+)', text))
                used_ids.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', text))
            with open(target, 'w', encoding='utf-8') as f:
                f.write(text)
    return dst


def main():
    # a changed set of AARs (a version moved) unpacks its classes afresh
    aars = sorted(os.path.basename(a) for a in glob.glob(os.path.join(AARS, '*.aar')))
    stamp = os.path.join(AAR_CLASSES, '.aars')
    if os.path.exists(stamp) and open(stamp).read() != '\n'.join(aars):
        shutil.rmtree(AAR_CLASSES)
    os.makedirs(AAR_CLASSES, exist_ok=True)
    with open(stamp, 'w') as f:
        f.write('\n'.join(aars))
    os.makedirs(UNPACKED, exist_ok=True)
    res_dirs, packages, used_ids, declared_ids = [], [], set(), set()
    for aar in sorted(glob.glob(os.path.join(AARS, '*.aar'))):
        out = unpack(aar)
        extract_classes(out)
        res = fix_res(out, used_ids, declared_ids)
        if res:
            res_dirs.append(res)
        pkg = package_of(out)
        if pkg not in packages and pkg != APP_PACKAGE:
            packages.append(pkg)
    # The library classes join the build's own output, which is on every class path of the build.
    subprocess.run(['cp', '-al', '--remove-destination', AAR_CLASSES + '/.', CLASSES], check=True)
    # aapt takes no forward reference: ids that library layouts only refer to are declared here.
    ids_res = os.path.join(UNPACKED, 'ids-res', 'values')
    os.makedirs(ids_res, exist_ok=True)
    with open(os.path.join(ids_res, 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for i in sorted(used_ids):
            f.write(f'  <item type="id" name="{i}"/>\n')
        f.write('</resources>\n')

    # R is written beside the old one and swapped in at the end, so a compile that reads it meanwhile
    # sees a whole set.
    r_new = R_OUT + '.new'
    shutil.rmtree(r_new, ignore_errors=True)
    os.makedirs(r_new)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', MANIFEST, '-I', FRAMEWORK, '-J', r_new,
           '-F', os.path.join(TARGET, 'resources.ap_'),
           '--extra-packages', ':'.join(packages + R_ALIASES)]
    if os.path.isdir(APP_RES):
        cmd += ['-S', APP_RES]
    for res in res_dirs + [os.path.dirname(ids_res)]:
        cmd += ['-S', res]
    if os.path.isdir(APP_ASSETS):
        cmd += ['-A', APP_ASSETS]
    run = subprocess.run(cmd, capture_output=True, text=True)
    if run.returncode != 0:
        sys.stderr.write(run.stdout + run.stderr)
        sys.exit(run.returncode)

    # core reads ColorStateListItem_android_lStar, an API 31 attr that aapt 29 can't declare.
    for r in glob.glob(os.path.join(r_new, '**', 'R.java'), recursive=True):
        with open(r, encoding='utf-8') as f:
            text = f.read()
        m = re.search(r'public static final int ColorStateListItem_lStar\s*=\s*(\d+);', text)
        if m and 'ColorStateListItem_android_lStar' not in text:
            text = text.replace(m.group(0), m.group(0) +
                                f'\n        public static final int ColorStateListItem_android_lStar={m.group(1)};')
            with open(r, 'w', encoding='utf-8') as f:
                f.write(text)
    r_old = R_OUT + '.old'
    shutil.rmtree(r_old, ignore_errors=True)
    if os.path.exists(R_OUT):
        os.rename(R_OUT, r_old)
    os.rename(r_new, R_OUT)
    shutil.rmtree(r_old, ignore_errors=True)

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write(f'android_resource_apk={os.path.join(TARGET, "resources.ap_")}\n')
        f.write(f'android_merged_manifest={MANIFEST}\n')
        f.write(f'android_custom_package={APP_PACKAGE}\n')
        if os.path.isdir(APP_ASSETS):
            f.write(f'android_merged_assets={APP_ASSETS}\n')


if __name__ == '__main__':
    main()
