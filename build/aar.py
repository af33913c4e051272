#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AAR libraries that maven-dependency-plugin copied
into target/aar (their classes into target/classes), builds R and the resource APK with Debian's aapt, and
writes the file that tells Robolectric where the manifest and the resources are."""
import glob, os, re, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
CLASSES, UNPACK, GEN = os.path.join(T, "classes"), os.path.join(T, "aar-unpacked"), os.path.join(T, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
APP_PACKAGE = "com.dji.koinpay"


def fix_res(res):
    """Debian's aapt (Android 10) rejects three forms that newer libraries use; rewrite the unpacked copies."""
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = orig = f.read()
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
        text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
        if os.path.basename(os.path.dirname(path)).split("-")[0] != "values":
            text = text.replace('"@id/', '"@+id/')
        if text != orig:
            with open(path, "w", encoding="utf-8") as f:
                f.write(text)


def merge_services(path, text):
    """ServiceLoader lists (ACRA finds its collectors, HTTP sender and toast this way). Several libraries list the
    same service, so their lines are merged into one file."""
    have = [l.strip() for l in open(path, encoding="utf-8")] if os.path.exists(path) else []
    new = [l.strip() for l in text.splitlines() if l.strip() and not l.startswith("#") and l.strip() not in have]
    if new:
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "a", encoding="utf-8") as f:
            f.write("\n".join(new) + "\n")


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(UNPACK, name)
    if not os.path.exists(os.path.join(out, ".done")):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        if os.path.isdir(os.path.join(out, "res")):
            fix_res(os.path.join(out, "res"))
        open(os.path.join(out, ".done"), "w").close()
    jars = [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar"))
    uses_r = False
    package = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()).group(1)
    needle = (package.replace(".", "/") + "/R$").encode()
    for jar in filter(os.path.exists, jars):
        with zipfile.ZipFile(jar) as z:
            for entry in z.namelist():
                if entry.startswith("META-INF/services/") and not entry.endswith("/"):
                    merge_services(os.path.join(CLASSES, entry), z.read(entry).decode("utf-8"))
                    continue
                if entry.endswith("module-info.class") or entry.startswith("META-INF/"):
                    continue
                data = z.read(entry)
                if entry.endswith(".class") and needle in data:
                    uses_r = True
                target = os.path.join(CLASSES, entry)
                if entry.endswith("/"):
                    os.makedirs(target, exist_ok=True)
                elif not os.path.exists(target) or os.path.getsize(target) != len(data):
                    os.makedirs(os.path.dirname(target), exist_ok=True)
                    with open(target, "wb") as f:
                        f.write(data)
    res = os.path.join(out, "res")
    return (res if os.path.isdir(res) else None), (package if uses_r else None)


def main():
    os.makedirs(CLASSES, exist_ok=True)
    os.makedirs(GEN, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(T, "aar", "*.aar"))):
        res, package = unpack(aar)
        if res:
            res_dirs.append(res)
        if package and package != APP_PACKAGE and package not in packages:
            packages.append(package)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
           "-S", os.path.join(ROOT, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    assets = os.path.join(ROOT, "src", "main", "assets")
    cmd += ["-A", assets, "-m", "-J", GEN, "-F", os.path.join(T, "resources.ap_"), "--extra-packages", ":".join(packages)]
    if subprocess.call(cmd) != 0:
        sys.exit("aapt failed")
    config = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                "android_merged_assets=%s\n" % (MANIFEST, os.path.join(T, "resources.ap_"), APP_PACKAGE, assets))


if __name__ == "__main__":
    main()
