#!/usr/bin/env python3
"""Stand-in for the app's PHP backend, which can't be had here.

It answers the four paths the app calls, at its root: registro600.php, identificacion550.php and
setfirebasetoken100.php (POST form field "datos", a JSON object) and enviararchivo.php (multipart
usuario, destinatario, uploaded_file). Accounts live in memory; the customer codes of the
customer-code apps and the usuarios of inactive restaurants come from clientes.json beside it.
SMS are "sent" by printing them.

    python3 stubs/servidor.py PORT [FOLDER]

It serves on 127.0.0.1; received files are saved into FOLDER (default: a new temporary folder).
"""
import json
import os
import random
import re
import sys
import tempfile
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "clientes.json"), encoding="utf-8") as f:
    DATOS = json.load(f)
CLIENTES = DATOS["clientes"]
INACTIVOS = set(DATOS["inactivos"])
CODIGOS = {"codigogeland": "geland", "codigomiro": "miro", "codigogordo": "gordo"}

cuentas = {}  # usuario -> {"clave", "pin", "activo", "escomercial", "nombre"}
tokens = {}  # (usuario, deviceID) -> token
carpeta = None


def sms(usuario, que, valor):
    print(f"SMS {usuario} {que} {valor}", flush=True)


def registro(datos):
    usuario = datos.get("usuario", "")
    if not re.fullmatch(r"[0-9]{9,15}", usuario):
        return {"respuesta": "NOVALIDO"}
    if re.fullmatch(r"34[89][0-9]{8}", usuario):
        return {"respuesta": "NORECIBESMS"}
    if usuario in cuentas:
        return {"respuesta": "YAEXISTE"}
    pin = f"{random.randint(0, 9999):04d}"
    cuentas[usuario] = {"clave": datos.get("clave", ""), "pin": pin, "activo": False,
                        "escomercial": bool(datos.get("escomercial")), "nombre": datos.get("nombreres", "")}
    sms(usuario, "PIN", pin)
    return {"respuesta": "REGISTRADO", "usuario": usuario}


def cliente(app, codigo, cif):
    codigos = CLIENTES.get(app, {})
    if codigo not in codigos:
        return {"respuesta": "NOEXISTE"}
    if codigos[codigo] is not None and codigos[codigo] != cif:
        return {"respuesta": "CLAVEMAL"}
    return {"respuesta": "IDENTOK", "usuario": f"{app}_{codigo}", "escomercial": False}


def identificacion(datos):
    usuario = datos.get("usuario", "")
    cuenta = cuentas.get(usuario)
    if "pin" in datos:
        if cuenta is None or cuenta["pin"] != datos["pin"]:
            return {"respuesta": "USUARIONOACTIVADO"}
        cuenta["activo"] = True
        return {"respuesta": "IDENTOK", "datos_usuario": usuario, "escomercial": cuenta["escomercial"]}
    if "reenviarnuevaclave" in datos:
        if cuenta is None:
            return {"respuesta": "NOEXISTE"}
        cuenta["clave"] = f"{random.randint(0, 999999):06d}"
        sms(usuario, "CLAVE", cuenta["clave"])
        return {"respuesta": "ENVIADA"}
    codigos = [c for c in ("codcliente", *CODIGOS) if c in datos]
    if codigos:
        if "codigoAppParalela" not in datos:
            return {"respuesta": "ERROR", "respuesta2": "Falta codigoAppParalela"}
        if codigos[0] == "codcliente" and "cif" not in datos:
            return {"respuesta": "ERROR", "respuesta2": "Falta cif"}
        return cliente(datos["codigoAppParalela"], datos[codigos[0]], datos.get("cif"))
    if "usuario" not in datos or "clave" not in datos:
        return {"respuesta": "ERROR", "respuesta2": "Faltan usuario y clave"}
    if cuenta is None:
        return {"respuesta": "NOEXISTE"}
    if not cuenta["activo"]:
        return {"respuesta": "USUARIONOACTIVADO"}
    if usuario in INACTIVOS:
        return {"respuesta": "INACTIVO"}
    if cuenta["clave"] != datos["clave"]:
        return {"respuesta": "CLAVEMAL"}
    return {"respuesta": "IDENTOK", "usuario": usuario, "escomercial": cuenta["escomercial"]}


def settoken(datos):
    tokens[(datos.get("usuario", ""), datos.get("deviceID", ""))] = datos.get("setToken", "")
    return {"respuesta": "OK"}


def archivo(cuerpo, tipo):
    limite = b"--" + re.search(r'boundary="?([^";]+)', tipo).group(1).encode()
    partes = {}
    for trozo in cuerpo.split(limite)[1:-1]:
        cabeceras, _, contenido = trozo[2:].partition(b"\r\n\r\n")
        nombre = re.search(rb'name="([^"]*)"', cabeceras).group(1).decode()
        fichero = re.search(rb'filename="([^"]*)"', cabeceras)
        partes[nombre] = (fichero.group(1).decode() if fichero else None, contenido[:-2])
    nombre, contenido = partes["uploaded_file"]
    ruta = os.path.join(carpeta, f"{int(time.time() * 1000)}_{os.path.basename(nombre or 'archivo')}")
    with open(ruta, "wb") as f:
        f.write(contenido)
    usuario, destinatario = partes["usuario"][1].decode(), partes["destinatario"][1].decode()
    print(f"ARCHIVO {usuario} -> {destinatario}: {ruta} ({len(contenido)} bytes)", flush=True)
    return {"respuesta": "OK"}


RUTAS = {"/registro600.php": registro, "/identificacion550.php": identificacion,
         "/setfirebasetoken100.php": settoken}


class Manejador(BaseHTTPRequestHandler):
    def do_POST(self):
        cuerpo = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if self.path == "/enviararchivo.php":
            respuesta = archivo(cuerpo, self.headers.get("Content-Type", ""))
        elif self.path in RUTAS:
            datos = json.loads(urllib.parse.parse_qs(cuerpo.decode())["datos"][0])
            respuesta = RUTAS[self.path](datos)
            print(f"{self.path[1:]} {datos.get('usuario', '')} -> {respuesta['respuesta']}", flush=True)
        else:
            self.send_error(404)
            return
        salida = json.dumps(respuesta).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(salida)))
        self.end_headers()
        self.wfile.write(salida)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    carpeta = sys.argv[2] if len(sys.argv) > 2 else tempfile.mkdtemp(prefix="servidor-")
    os.makedirs(carpeta, exist_ok=True)
    print(f"Servidor en http://127.0.0.1:{sys.argv[1]}/ (archivos en {carpeta})", flush=True)
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Manejador).serve_forever()
