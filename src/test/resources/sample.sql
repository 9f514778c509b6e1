DELETE FROM txtSampleTable;
DELETE FROM frametable;
DELETE FROM clipstable;
DELETE FROM ServletProps WHERE PROPNAME IN ('PLAY_PROT', 'QTSERVER_URL', 'QTSS_AGENT');
INSERT INTO clipstable (vid, title, director, casting, cpyrght, streamable, clip) VALUES
  (1, 'Lion Country', 'Ann Reed', 'Leo Grant', 'Savanna Films', 'HTTP',
   ROW('video/mpeg', 320, 240, '<MEDIATITLETAG>Lion Country</MEDIATITLETAG> a lion, a lion cub and a lion pride', ROW('\x00010203'::bytea))),
  (2, 'Ocean Life', 'Bo Stone', 'Sea Crew', 'Blue Films', 'QTSS',
   ROW('video/quicktime', 0, 0, '<MEDIATITLETAG>Ocean Life</MEDIATITLETAG> whales and a sea lion, country music', ROW('\x0a0b'::bytea)));
INSERT INTO frametable (fid, time_stamp, snapshot) VALUES
  (1, -1, ROW('image/gif', 120, 160, ROW('\x474946'::bytea))),
  (1, 3.3, ROW('image/jpeg', 120, 160, ROW('\xffd8ff33'::bytea))),
  (1, 7.5, ROW('image/jpeg', 120, 160, ROW('\xffd8ff75'::bytea))),
  (2, -1, ROW('image/png', 120, 160, ROW('\x89504e47'::bytea))),
  (2, 2.5, ROW('image/png', 120, 160, ROW('\x89504e25'::bytea)));
INSERT INTO txtSampleTable (clipid, trackId, time_stamp, text_info) VALUES
  (1, 1, 3.3, 'The lion sleeps tonight'),
  (1, 1, 7.5, 'A lion roars and another lion answers'),
  (2, 1, 2.5, 'The whale sings to a lion');
