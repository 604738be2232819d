#!/bin/bash
# Work tool: merge, compile with javac, print errors with piece:line.
cd "$(dirname "$0")/.."
python3 work/merge.py
CP=$(cat /tmp/cp.txt 2>/dev/null || mvn -B -q dependency:build-classpath -Dmdep.outputFile=/dev/stdout)
mkdir -p /tmp/cls$$
javac -nowarn -Xmaxerrs 5000 -encoding UTF-8 -source 8 -target 8 -cp "$CP" -d /tmp/cls$$ $(find src/main/java -name '*.java') 2>&1 | python3 -c '
import sys,re
m=open("work/linemap.txt").read().split("\n")
for l in sys.stdin:
    r=re.match(r"src/main/java/GameScreen.java:(\d+): (.*)",l)
    if r: print("GS.%s: %s"%(m[int(r.group(1))-1],r.group(2)))
    else: print(l,end="")
'
rm -rf /tmp/cls$$
