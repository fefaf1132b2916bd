#!/usr/bin/env bash
# Starts the MariaDB server that runs and tests use: localhost port 3307, database prefix, user "user"
# with password "pass". Installs it where it is missing; does nothing where it already runs.
set -e
dir=/tmp/prefixsql-mariadb
sql="mariadb --socket=$dir/socket -uroot"
$sql -e '' 2>/dev/null && exit 0
command -v mariadbd >/dev/null || { apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server; }
[ -d $dir/data ] || mariadb-install-db --user=root --datadir=$dir/data >/dev/null
nohup mariadbd --user=root --datadir=$dir/data --socket=$dir/socket --port=3307 --bind-address=127.0.0.1 \
    --pid-file=$dir/pid --log-error=$dir/error.log >/dev/null 2>&1 &
for i in $(seq 60); do $sql -e '' 2>/dev/null && break; sleep 1; done
$sql -e "CREATE DATABASE IF NOT EXISTS prefix;
    CREATE USER IF NOT EXISTS 'user'@'%' IDENTIFIED BY 'pass';
    CREATE USER IF NOT EXISTS 'user'@'localhost' IDENTIFIED BY 'pass';
    GRANT ALL ON prefix.* TO 'user'@'%', 'user'@'localhost';"
