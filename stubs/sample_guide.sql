-- Sample guide, as the full app's download would leave it on the device (see README).
CREATE TABLE guide (id INTEGER PRIMARY KEY, name TEXT, product_identifier TEXT, owner_id INTEGER,
    time_zone TEXT, start_date TEXT, end_date TEXT, allow_notes INTEGER, sharing INTEGER,
    feed_enabled INTEGER, user_posting_disabled INTEGER);
CREATE TABLE event (id INTEGER PRIMARY KEY, name TEXT, description TEXT, location TEXT,
    start_time TEXT, end_time TEXT, image TEXT, limited INTEGER);
CREATE TABLE track (id INTEGER PRIMARY KEY, name TEXT, color TEXT);
CREATE TABLE event_track (event_id INTEGER, track_id INTEGER);
CREATE TABLE menu_item (id INTEGER PRIMARY KEY, name TEXT, purpose TEXT);

INSERT INTO guide VALUES (1001, 'DevConf 2026', 'devconf2026', 77, 'Europe/Berlin', '2026-03-09', '2026-03-13', 1, 1, 1, 0);

INSERT INTO track VALUES (1, 'Main Stage', '#E53935'), (2, 'Development', '#1E88E5'), (3, 'Design', '#43A047');

INSERT INTO event VALUES
    (1, 'Opening Keynote', 'Welcome and the year ahead.', 'Hall A', '2026-03-09T09:00', '2026-03-09T10:00', NULL, 0),
    (2, 'Kotlin Deep Dive', 'Coroutines and flows in practice.', 'Room 101', '2026-03-09T10:30', '2026-03-09T11:30', NULL, 0),
    (3, 'Lunch', 'Served in the foyer.', 'Foyer', '2026-03-09T12:00', '2026-03-09T13:00', NULL, 0),
    (4, 'Late Night Hack', 'Bring a laptop.', 'Lab', '2026-03-10T01:00', '2026-03-10T02:30', NULL, 0),
    (5, 'Hands-on Workshop', 'Places are limited.', 'Room 102', '2026-03-10T09:00', '2026-03-10T12:00', NULL, 1),
    (6, 'Design Systems', 'Tokens, themes and components.', 'Hall B', '2026-03-10T09:00', '2026-03-10T10:00', NULL, 0),
    (7, 'UX Panel', 'Questions from the floor.', 'Hall B', '2026-03-11T14:00', '2026-03-11T15:00', NULL, 0),
    (8, 'Closing Session', 'Thanks and goodbye.', 'Hall A', '2026-03-13T16:00', '2026-03-13T17:00', NULL, 0);

INSERT INTO event_track VALUES (1, 1), (2, 2), (2, 1), (4, 2), (5, 2), (6, 3), (7, 3), (8, 1);

INSERT INTO menu_item VALUES (10, 'Schedule', 'Schedule'), (11, 'My Schedule', 'MySchedule');
