#!/bin/bash
# Work tool: merge the pieces into a scratch copy, compile everything with javac and print the
# errors; GameScreen errors are shown as GS.<piece>:<line of that piece>. Safe to run concurrently.
# Usage: work/errs.sh [piece-number]   (with a number, only that piece's GameScreen errors)
cd "$(dirname "$0")/.."
T=$(mktemp -d)
mkdir -p $T/src $T/cls
python3 work/merge.py $T/src/GameScreen.java $T/linemap.txt
[ -f /tmp/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=/tmp/cp.txt >/dev/null
FILES=$(find src/main/java -name '*.java' ! -path src/main/java/GameScreen.java)
javac -nowarn -Xmaxerrs 10000 -encoding UTF-8 -source 8 -target 8 -cp "$(cat /tmp/cp.txt)" -d $T/cls $T/src/GameScreen.java $FILES 2>&1 | python3 -c '
import sys,re
m=open(sys.argv[1]).read().split("\n")
only=sys.argv[2] if len(sys.argv)>2 else None
buf=[]
def flush():
    if buf:
        h=buf[0]
        if only is None or h.startswith("GS.%s:"%only): print("".join(buf),end="")
for l in sys.stdin:
    r=re.match(r".*/GameScreen.java:(\d+): (.*)",l)
    if r or re.match(r"\S+\.java:\d+: ",l):
        flush(); buf=[("GS.%s: %s\n"%(m[int(r.group(1))-1],r.group(2))) if r else l]
    elif re.match(r"\d+ errors?$",l.strip()):
        flush(); buf=[]; print(l,end="") if only is None else None
    else: buf.append(l)
flush()
' $T/linemap.txt $1
rm -rf $T
