#!/usr/bin/env python3
"""Pins the packaged resources to the ids the committed R.java holds.

Usage: pin_res_ids.py R.java RES_DIR
Writes RES_DIR/values/ids.xml (every R.id) and RES_DIR/values/public.xml (each resource
under RES_DIR that R.java names, with R.java's id), so that aapt gives them those ids.
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

r_java, res_dir = sys.argv[1], sys.argv[2]

ids = {}  # type -> {R field name: id}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        ids.setdefault(kind, {})[m.group(1)] = int(m.group(2))

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "array": "array", "string-array": "array", "integer-array": "array",
              "attr": "attr", "drawable": "drawable", "bool": "bool", "integer": "integer"}

present = {}  # type -> set of resource names as written in res/
for folder in sorted(os.listdir(res_dir)):
    path = os.path.join(res_dir, folder)
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(path)):
        if kind != "values":
            present.setdefault(kind, set()).add(name.split(".")[0])
            continue
        for el in ET.parse(os.path.join(path, name)).getroot():
            if el.tag == "declare-styleable":
                for attr in el.findall("attr"):
                    if ":" not in attr.get("name"):
                        present.setdefault("attr", set()).add(attr.get("name"))
            elif el.tag == "item" and el.get("type"):
                present.setdefault(el.get("type"), set()).add(el.get("name"))
            elif el.tag in VALUE_TAGS:
                present.setdefault(VALUE_TAGS[el.tag], set()).add(el.get("name"))

values = os.path.join(res_dir, "values")
os.makedirs(values, exist_ok=True)
with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(ids.get("id", {})):
        out.write('    <item type="id" name="%s"/>\n' % name)
    out.write("</resources>\n")
with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind in sorted(ids):
        names = set(present.get(kind, ())) | (set(ids[kind]) if kind == "id" else set())
        for name in sorted(names):
            field = name.replace(".", "_")
            if field in ids[kind]:
                out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[kind][field]))
    out.write("</resources>\n")
