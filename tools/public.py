# Writes src/main/res/values/public.xml and ids.xml from the committed R.java, so that aapt gives each
# resource the id R.java holds. Only resources that exist under src/main/res are pinned; every R.id is
# declared. Run it from the project's root after adding or removing a resource: python3 tools/public.py
import os, re

RES = "src/main/res"
r = open("src/main/java/txl/Chinchon/R.java").read()
ids = {}
for tipo, body in re.findall(r"class (\w+) \{(.*?)\n    \}", r, re.S):
    ids[tipo] = re.findall(r"int (\w+) = (\d+);", body)

existe = {"id": {n for n, _ in ids.get("id", [])}}
for carpeta in os.listdir(RES):
    tipo = carpeta.split("-")[0]
    for f in os.listdir(os.path.join(RES, carpeta)):
        if tipo != "values":
            existe.setdefault(tipo, set()).add(f.split(".")[0])
        elif f not in ("public.xml", "ids.xml"):
            xml = open(os.path.join(RES, carpeta, f), encoding="utf-8").read()
            for t, n in re.findall(r'<(string|bool|color|style|dimen|array|string-array|integer-array)\s+name="([^"]+)"', xml):
                t = {"string-array": "array", "integer-array": "array"}.get(t, t)
                existe.setdefault(t, set()).add(n.replace(".", "_"))

pub = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for tipo, lista in ids.items():
    for n, v in lista:
        if n in existe.get(tipo, ()):
            pub.append('\t<public type="%s" name="%s" id="0x%08x"/>' % (tipo, n, int(v)))
pub.append("</resources>")
open(RES + "/values/public.xml", "w").write("\n".join(pub) + "\n")
decl = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
decl += ['\t<item type="id" name="%s"/>' % n for n, _ in ids.get("id", [])]
decl.append("</resources>")
open(RES + "/values/ids.xml", "w").write("\n".join(decl) + "\n")
