#!/bin/bash
# Starts PostgreSQL 15 and parse-server (http://127.0.0.1:1337/parse), then loads classes and remote settings.
# Stop: kill $(cat /var/tmp/queprefieres-parse.pid); runuser -u postgres -- pg_ctl stop -D /var/tmp/queprefieres-pg
set -e
cd "$(dirname "$0")"
PGBIN=/usr/lib/postgresql/15/bin PGDATA=/var/tmp/queprefieres-pg PGPORT=5439
PID=/var/tmp/queprefieres-parse.pid LOG=/var/tmp/queprefieres-parse.log
URL=http://127.0.0.1:1337/parse APP=queprefieres KEY=queprefieres-client-key MASTER=queprefieres-master-key
pg() { runuser -u postgres -- "$PGBIN/$@"; }

if ! "$PGBIN/pg_isready" -q -h 127.0.0.1 -p $PGPORT; then
  if [ ! -f $PGDATA/PG_VERSION ]; then
    mkdir -p $PGDATA && chown postgres: $PGDATA
    pg initdb -D $PGDATA -U postgres -A trust >/dev/null
    printf "listen_addresses = '127.0.0.1'\nport = $PGPORT\nunix_socket_directories = ''\n" >> $PGDATA/postgresql.conf
  fi
  pg pg_ctl start -w -D $PGDATA -l $PGDATA/server.log >/dev/null
fi
"$PGBIN/psql" -h 127.0.0.1 -p $PGPORT -U postgres -tAc "select 1 from pg_database where datname='$APP'" | grep -q 1 ||
  "$PGBIN/createdb" -h 127.0.0.1 -p $PGPORT -U postgres $APP

health() { curl -sf $URL/health | grep -q '"ok"'; }
if ! health; then
  [ -x node_modules/.bin/parse-server ] || npm ci
  # env, not --logsFolder: the flag is read too late and ./logs gets made anyway
  PARSE_SERVER_LOGS_FOLDER=/var/tmp/queprefieres-parse-logs setsid node_modules/.bin/parse-server --appId $APP --clientKey $KEY --masterKey $MASTER \
    --databaseURI postgres://postgres@127.0.0.1:$PGPORT/$APP --serverURL $URL --host 127.0.0.1 --port 1337 \
    --masterKeyIps 127.0.0.1,::1 </dev/null >>$LOG 2>&1 &
  echo $! > $PID
  for i in $(seq 60); do health && break; sleep 1; done
  health || { tail -20 $LOG; echo "parse-server did not start, see $LOG"; exit 1; }
fi

api() { curl -s -X "$1" "$URL/$2" -H "X-Parse-Application-Id: $APP" -H "X-Parse-Master-Key: $MASTER" \
  -H 'Content-Type: application/json' -d "$3"; }
mkclass() {  # class, fields as "name":{"type":...}; kept as is when it exists
  case "$HAVE" in *"\"className\":\"$1\""*) return;; esac
  out=$(api POST schemas/$1 "{\"className\":\"$1\",\"fields\":{$2},\"classLevelPermissions\":{$CLP}}")
  case "$out" in *'"className"'*|*'already exists'*) ;; *) echo "schema $1: $out"; exit 1;; esac
}
HAVE=$(api GET schemas)
CLP='"find":{"*":true},"get":{"*":true},"count":{"*":true},"create":{"*":true},"update":{"*":true}'
S='{"type":"String"}' N='{"type":"Number"}'
Q="\"first\":$S,\"second\":$S"
for f in idQ approved priority first_nvotes second_nvotes reported badgrammar; do Q="$Q,\"$f\":$N"; done
for c in preguntas preguntasEN preguntasPT preguntasDE preguntasFR preguntasIT; do mkclass $c "$Q"; done
mkclass AdNetwork "\"name\":$S,\"link\":$S,\"img\":$S,\"img2\":$S"
mkclass feedback "\"text\":$S"
api PUT config "{\"params\":$(cat settings.json)}" | grep -q '"result":true' || { echo "config not saved"; exit 1; }
echo "parse-server ready at $URL"
