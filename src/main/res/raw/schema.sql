CREATE TABLE IF NOT EXISTS device (
    id_device INTEGER PRIMARY KEY AUTOINCREMENT,
    device_cnumber TEXT NOT NULL,
    device_name TEXT,
    imei TEXT,
    n_1 TEXT,
    n_1_call INTEGER DEFAULT 0,
    n_2 TEXT,
    n_2_call INTEGER DEFAULT 0,
    n_3 TEXT,
    n_3_call INTEGER DEFAULT 0,
    n_tag INTEGER DEFAULT 0
);
CREATE TABLE IF NOT EXISTS reverse_geocode (
    geohash TEXT NOT NULL PRIMARY KEY,
    resolved_address TEXT
);
CREATE TABLE IF NOT EXISTS system_sms_alarm (
    uuid_alarm TEXT NOT NULL PRIMARY KEY,
    inc_sms_time TEXT,
    id_device INTEGER,
    alarm_test INTEGER DEFAULT 0,
    tag_signal INTEGER DEFAULT 0,
    gps_low_signal INTEGER DEFAULT 0,
    batt_1 INTEGER,
    stop_n INTEGER,
    stopped INTEGER DEFAULT 0,
    stopped_at TEXT,
    position_min INTEGER,
    zoom_level REAL DEFAULT 14,
    user_interaction INTEGER DEFAULT 0,
    muted INTEGER DEFAULT 0
);
CREATE TABLE IF NOT EXISTS system_sms_alarm_position (
    id_system_sms_alarm_position INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid_alarm TEXT,
    inc_sms_time TEXT,
    id_device INTEGER,
    lat REAL,
    lon REAL,
    geohash TEXT,
    batt_1 INTEGER,
    stop_n INTEGER,
    position_min INTEGER
);
CREATE TABLE IF NOT EXISTS system_sms_raw (
    id_system_sms_raw INTEGER PRIMARY KEY AUTOINCREMENT,
    inc_sms_time TEXT,
    id_device INTEGER,
    message_body TEXT
);
CREATE TABLE IF NOT EXISTS system_sms_status (
    id_system_sms_status INTEGER PRIMARY KEY AUTOINCREMENT,
    inc_sms_time TEXT,
    id_device INTEGER,
    periodic INTEGER DEFAULT 0,
    imei TEXT,
    batt_1 INTEGER,
    batt_tag_low INTEGER DEFAULT 0,
    n_tag INTEGER DEFAULT 0,
    n_1 TEXT,
    n_1_call INTEGER DEFAULT 0,
    n_2 TEXT,
    n_2_call INTEGER DEFAULT 0,
    n_3 TEXT,
    n_3_call INTEGER DEFAULT 0,
    read INTEGER DEFAULT 0
);
