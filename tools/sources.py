#!/usr/bin/env python3
"""Links src/main/java into TARGET/src-main (hard links), less the files that build-excludes.txt names.
build-excludes.txt: one path a line, relative to src/main/java, then ' | ' and the reason; '#' starts a comment.
Usage: sources.py TARGET_DIR BASEDIR"""
import os, shutil, sys

T, B = sys.argv[1], sys.argv[2]
SRC, OUT = os.path.join(B, 'src/main/java'), os.path.join(T, 'src-main')
excluded = set()
for line in open(os.path.join(B, 'build-excludes.txt'), encoding='utf-8'):
    line = line.split('#', 1)[0].strip()
    if line:
        path = line.split(' | ', 1)[0].strip()
        if not os.path.exists(os.path.join(SRC, path)):
            sys.exit(f'build-excludes.txt names a file that is not there: {path}')
        excluded.add(path)
shutil.rmtree(OUT, ignore_errors=True)
n = 0
for root, _, files in os.walk(SRC):
    for f in files:
        rel = os.path.relpath(os.path.join(root, f), SRC)
        if rel in excluded or not f.endswith(('.java', '.kt')):
            continue
        os.makedirs(os.path.join(OUT, os.path.dirname(rel)), exist_ok=True)
        os.link(os.path.join(SRC, rel), os.path.join(OUT, rel))
        n += 1
print(f'sources: {n} files in the build, {len(excluded)} left out (build-excludes.txt)')
