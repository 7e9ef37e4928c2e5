-- The app's database: schema and rows. The build runs it through sqlite3 into train.db and zips
-- that into raw resource "train", which DBHelper unzips on first start.

-- 列车总表：每趟列车每个停靠站一行，用时、里程、票价均从始发站算起
CREATE TABLE train (_id INTEGER PRIMARY KEY AUTOINCREMENT, trainno TEXT, type TEXT, station TEXT,
	sequenceno INTEGER, arrivaltime TEXT, departuretime TEXT, stoptime INTEGER, costtime INTEGER,
	distance INTEGER, price3 INTEGER DEFAULT 0, price4 INTEGER DEFAULT 0, price7 INTEGER DEFAULT 0,
	price8 INTEGER DEFAULT 0, price9 INTEGER DEFAULT 0, price10 INTEGER DEFAULT 0,
	price11 INTEGER DEFAULT 0, isend INTEGER DEFAULT 0);
CREATE INDEX train_trainno ON train (trainno);
CREATE INDEX train_station_idx ON train (station);
CREATE TABLE train_line (_id INTEGER PRIMARY KEY AUTOINCREMENT, trainno TEXT, startstation TEXT, endstation TEXT);
CREATE TABLE train_station (_id INTEGER PRIMARY KEY AUTOINCREMENT, station TEXT, shortcode TEXT,
	fullcode TEXT, province TEXT, click INTEGER DEFAULT 0);
CREATE TABLE train_area (_id INTEGER PRIMARY KEY, name TEXT, parentid INTEGER, depth INTEGER);
CREATE TABLE train_ticketoffice (_id INTEGER PRIMARY KEY AUTOINCREMENT, areaid INTEGER, name TEXT,
	address TEXT, phone TEXT, time TEXT, windownum INTEGER);

INSERT INTO train (trainno, station, sequenceno, arrivaltime, departuretime, stoptime, costtime, distance) VALUES
('G1', '北京', 1, '始发站', '09:00', 0, 0, 0),
('G1', '济南', 2, '10:30', '10:32', 2, 90, 406),
('G1', '南京', 3, '12:26', '12:28', 2, 206, 1023),
('G1', '上海', 4, '13:28', '终点站', 0, 268, 1318),
('G2', '上海', 1, '始发站', '09:00', 0, 0, 0),
('G2', '南京', 2, '10:00', '10:02', 2, 60, 295),
('G2', '济南', 3, '11:56', '11:58', 2, 176, 912),
('G2', '北京', 4, '13:28', '终点站', 0, 268, 1318),
('D31', '北京', 1, '始发站', '11:05', 0, 0, 0),
('D31', '天津', 2, '11:40', '11:42', 2, 35, 120),
('D31', '济南', 3, '13:05', '13:08', 3, 120, 406),
('D31', '徐州', 4, '14:50', '14:52', 2, 225, 692),
('D31', '南京', 5, '16:20', '16:23', 3, 315, 1023),
('D31', '上海', 6, '17:55', '终点站', 0, 410, 1318),
('D32', '上海', 1, '始发站', '08:20', 0, 0, 0),
('D32', '南京', 2, '09:52', '09:55', 3, 92, 295),
('D32', '徐州', 3, '11:23', '11:25', 2, 183, 626),
('D32', '济南', 4, '13:05', '13:08', 3, 285, 912),
('D32', '天津', 5, '14:31', '14:33', 2, 371, 1198),
('D32', '北京', 6, '15:10', '终点站', 0, 410, 1318),
('T109', '北京', 1, '始发站', '19:33', 0, 0, 0),
('T109', '天津', 2, '20:55', '21:01', 6, 82, 137),
('T109', '济南', 3, '00:38', '00:46', 8, 305, 497),
('T109', '徐州', 4, '04:06', '04:14', 8, 513, 815),
('T109', '南京', 5, '07:26', '07:34', 8, 713, 1157),
('T109', '上海', 6, '10:46', '终点站', 0, 913, 1463),
('T110', '上海', 1, '始发站', '17:30', 0, 0, 0),
('T110', '南京', 2, '20:36', '20:44', 8, 186, 306),
('T110', '徐州', 3, '00:04', '00:12', 8, 394, 648),
('T110', '济南', 4, '03:33', '03:41', 8, 603, 966),
('T110', '天津', 5, '07:10', '07:16', 6, 820, 1326),
('T110', '北京', 6, '08:40', '终点站', 0, 910, 1463),
('G79', '北京', 1, '始发站', '10:00', 0, 0, 0),
('G79', '石家庄', 2, '11:06', '11:08', 2, 66, 281),
('G79', '郑州', 3, '12:30', '12:32', 2, 150, 693),
('G79', '武汉', 4, '14:10', '14:13', 3, 250, 1229),
('G79', '长沙', 5, '15:20', '15:22', 2, 320, 1591),
('G79', '广州', 6, '18:00', '终点站', 0, 480, 2298),
('G80', '广州', 1, '始发站', '08:00', 0, 0, 0),
('G80', '长沙', 2, '10:38', '10:40', 2, 158, 707),
('G80', '武汉', 3, '11:47', '11:50', 3, 227, 1069),
('G80', '郑州', 4, '13:28', '13:30', 2, 328, 1605),
('G80', '石家庄', 5, '14:52', '14:54', 2, 412, 2017),
('G80', '北京', 6, '16:00', '终点站', 0, 480, 2298),
('K21', '北京', 1, '始发站', '16:30', 0, 0, 0),
('K21', '保定', 2, '18:40', '18:46', 6, 130, 146),
('K21', '石家庄', 3, '20:05', '20:13', 8, 215, 277),
('K21', '郑州', 4, '00:31', '00:39', 8, 481, 689),
('K21', '武汉', 5, '06:02', '06:12', 10, 812, 1225),
('K21', '长沙', 6, '10:20', '10:28', 8, 1070, 1587),
('K21', '广州', 7, '18:10', '终点站', 0, 1540, 2294),
('K22', '广州', 1, '始发站', '10:00', 0, 0, 0),
('K22', '长沙', 2, '17:42', '17:50', 8, 462, 707),
('K22', '武汉', 3, '21:58', '22:08', 10, 728, 1069),
('K22', '郑州', 4, '03:31', '03:39', 8, 1071, 1605),
('K22', '石家庄', 5, '07:57', '08:05', 8, 1337, 2017),
('K22', '保定', 6, '09:24', '09:30', 6, 1404, 2148),
('K22', '北京', 7, '11:40', '终点站', 0, 1540, 2294);

-- 车型由车次首字母而来，末站为终点，票价按里程计
UPDATE train SET type = CASE substr(trainno, 1, 1) WHEN 'G' THEN '高速动车' WHEN 'D' THEN '动车组'
	WHEN 'T' THEN '特快' ELSE '快速' END;
UPDATE train SET isend = 1 WHERE sequenceno = (SELECT max(t.sequenceno) FROM train t WHERE t.trainno = train.trainno);
UPDATE train SET price3 = distance * 70 / 100, price4 = distance * 42 / 100 WHERE type = '高速动车';
UPDATE train SET price3 = distance * 37 / 100, price4 = distance * 31 / 100 WHERE type = '动车组';
UPDATE train SET price3 = distance * 19 / 100, price4 = distance * 12 / 100, price7 = distance * 31 / 100,
	price8 = distance * 33 / 100, price9 = distance * 20 / 100, price10 = distance * 21 / 100,
	price11 = distance * 22 / 100 WHERE type IN ('特快', '快速');

INSERT INTO train_line (trainno, startstation, endstation)
	SELECT t1.trainno, t1.station, t2.station FROM train t1 JOIN train t2 ON t1.trainno = t2.trainno
	WHERE t1.sequenceno = 1 AND t2.isend = 1 ORDER BY t1._id;

INSERT INTO train_station (station, shortcode, fullcode, province) VALUES
('北京', 'bj', 'beijing', '北京'),
('天津', 'tj', 'tianjin', '天津'),
('济南', 'jn', 'jinan', '山东'),
('徐州', 'xz', 'xuzhou', '江苏'),
('南京', 'nj', 'nanjing', '江苏'),
('上海', 'sh', 'shanghai', '上海'),
('保定', 'bd', 'baoding', '河北'),
('石家庄', 'sjz', 'shijiazhuang', '河北'),
('郑州', 'zz', 'zhengzhou', '河南'),
('武汉', 'wh', 'wuhan', '湖北'),
('长沙', 'cs', 'changsha', '湖南'),
('广州', 'gz', 'guangzhou', '广东');

-- 区域：depth 1 省，2 市，3 县区
INSERT INTO train_area (_id, name, parentid, depth) VALUES
(1, '河北省', 0, 1),
(2, '石家庄市', 1, 2),
(3, '长安区', 2, 3),
(4, '桥西区', 2, 3),
(5, '保定市', 1, 2),
(6, '江苏省', 0, 1),
(7, '南京市', 6, 2),
(8, '玄武区', 7, 3),
(9, '鼓楼区', 7, 3),
(10, '徐州市', 6, 2),
(11, '云龙区', 10, 3),
(12, '澳门特别行政区', 0, 1);

INSERT INTO train_ticketoffice (areaid, name, address, phone, time, windownum) VALUES
(2, '石家庄站售票处', '中华南大街1号', '0311-86901234', '05:30-23:30', 24),
(3, '长安区建设北大街代售点', '建设北大街56号', '0311-86012345', '08:00-18:00', 2),
(3, '长安区和平东路代售点', '和平东路12号', '0311-85123456', '08:30-17:30', 1),
(4, '桥西区自强路代售点', '自强路22号', '0311-87654321', '08:00-20:00', 2),
(5, '保定站售票处', '朝阳南大街1号', '0312-3012345', '06:00-23:00', 12),
(5, '保定裕华路代售点', '裕华西路88号', '0312-5012345', '08:00-20:00', 2),
(7, '南京站售票处', '龙蟠路111号', '025-85821234', '05:30-23:30', 30),
(8, '玄武区珠江路代售点', '珠江路300号', '025-84561234', '08:00-20:00', 3),
(9, '鼓楼区中山北路代售点', '中山北路200号', '025-83341234', '08:00-20:00', 2),
(10, '徐州站售票处', '复兴北路1号', '0516-87771234', '05:00-24:00', 20),
(11, '云龙区淮海东路代售点', '淮海东路10号', '0516-83721234', '08:00-18:00', 2);
