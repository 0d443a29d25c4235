"""Writes the kotlinx.android.synthetic view properties that the sources import (the kotlin-android-extensions
compiler plugin can't run under kotlin-maven-plugin): for `kotlinx.android.synthetic.main.<layout>.*` an Activity
property per view id of that layout, for `...<layout>.view.*` a View property, typed from the layout's XML elements.
Usage: synthetic.py <source dir> <res dir> <output dir> <app package>"""
import os, re, sys
import xml.etree.ElementTree as ET

src, res, out, pkg = sys.argv[1:5]
ANDROID = "{http://schemas.android.com/apk/res/android}"
PACKAGES = {"View": "android.view", "ViewGroup": "android.view", "ViewStub": "android.view", "SurfaceView": "android.view",
            "TextureView": "android.view", "WebView": "android.webkit"}


def views(layout):
    """(id, class) of every element with an id in the layout, an <include>'s id typed by the included root."""
    found = []
    for element in ET.parse(os.path.join(res, "layout", layout + ".xml")).iter():
        tag = element.tag
        if tag == "include":
            included = element.get("layout").split("/")[-1]
            tag = ET.parse(os.path.join(res, "layout", included + ".xml")).getroot().tag
            if element.get(ANDROID + "id") is None:
                found += views(included)
                continue
        view_id = element.get(ANDROID + "id")
        if view_id and tag not in ("merge", "fragment", "requestFocus"):
            found.append((view_id.split("/")[-1], tag if "." in tag else PACKAGES.get(tag, "android.widget") + "." + tag))
    return found


imports = set()
for folder, _, files in os.walk(src):
    for name in files:
        if name.endswith(".kt"):
            with open(os.path.join(folder, name), encoding="utf-8") as f:
                imports.update(re.findall(r"^import kotlinx\.android\.synthetic\.main\.(\w+)(\.view)?\.\*", f.read(), re.M))

for layout, view in sorted(imports):
    package = "kotlinx.android.synthetic.main." + layout + (".view" if view else "")
    receiver = "android.view.View" if view else "android.app.Activity"
    lines = ["package " + package, "", "import %s.R" % pkg, ""]
    for view_id, cls in dict(views(layout)).items():
        lines.append("val %s.%s: %s get() = findViewById(R.id.%s)" % (receiver, view_id, cls, view_id))
    folder = os.path.join(out, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "Synthetic.kt"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")
