-- The tables and settings that MediaFinderServlet and MediaDataPump read. Load
-- stubs/mediatypes.sql first: it gives the media types and CONTAINS/SCORE.

-- rowid: a unique key of every row the pump reads by uid, filled on insert, safe in a URL.
CREATE TABLE clipstable (
  rowid        text UNIQUE NOT NULL DEFAULT gen_random_uuid()::text,
  vid          integer PRIMARY KEY,
  fname        integer,
  title        text,
  content_date text,
  cpyrght      text,
  info         text,
  premier_date date,
  producer     text,
  director     text,
  casting      text,
  category     text,
  rating       text,
  related_info text,
  comments     text,
  streamable   text,
  -- clip.comments holds the searched text, the title inside <MEDIATITLETAG>...</MEDIATITLETAG>
  clip         media_video
);

-- A clip's representative frame has time_stamp -1.
CREATE TABLE frametable (
  rowid      text UNIQUE NOT NULL DEFAULT gen_random_uuid()::text,
  fid        integer,
  time_stamp numeric,
  snapshot   media_image
);

-- Closed captions of the clips.
CREATE TABLE txtSampleTable (
  clipid     integer,
  trackId    integer,
  time_stamp numeric,
  text_info  text
);

-- Images the pages show, found by name.
CREATE TABLE imagetable (
  fname text PRIMARY KEY,
  image media_image
);

CREATE FUNCTION MYABS(a numeric, b numeric) RETURNS numeric AS $$
  SELECT abs(a - b)
$$ LANGUAGE sql IMMUTABLE;

CREATE TABLE ServletProps (
  PROPNAME  text PRIMARY KEY,
  PROPVALUE text NOT NULL
);

INSERT INTO ServletProps (PROPNAME, PROPVALUE) VALUES
  ('GETIMG_PROC', 'MediaDataPump'),
  ('GETVID_PROC', 'MediaDataPump'),
  ('FRAME_TBL_NAME', 'frametable'),
  ('FRAME_SRC_NAME', 'snapshot'),
  ('FRAME_COL_NAME', 'rowid'),
  ('IMG_TBL_NAME', 'imagetable'),
  ('IMG_SRC_NAME', 'image'),
  ('IMG_COL_NAME', 'fname'),
  ('CLIP_TBL_NAME', 'clipstable'),
  ('CLIP_COL_NAME', 'clip');

-- The banner every page shows: a blank 1x1 GIF in place of the art.
INSERT INTO imagetable (fname, image) VALUES
  ('oracle_banner.gif',
   ROW('image/gif', 1, 1, ROW(decode('R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7', 'base64'))));
