{
  "primary": {
    "play_now": [
      {"app_name": "Jelly Jump", "icon_url": "${server}/www/serverdata/images/icon_1.png", "banner_url": "${server}/www/serverdata/images/banner_1.png", "pkg_name": "com.example.jellyjump", "app_desc": "Bounce through jelly worlds"},
      {"app_name": "Tile Twist", "icon_url": "${server}/www/serverdata/images/icon_2.png", "banner_url": "${server}/www/serverdata/images/banner_2.png", "pkg_name": "com.example.tiletwist", "app_desc": "Turn tiles, match colours"}
    ]
  },
  "secondary": {
    "try_free": [
      {"app_name": "Fruit Fall", "icon_url": "${server}/www/serverdata/images/icon_3.png", "banner_url": "${server}/www/serverdata/images/banner_3.png", "pkg_name": "com.example.fruitfall", "app_desc": "Catch the falling fruit"},
      {"app_name": "Jelly Jump", "icon_url": "${server}/www/serverdata/images/icon_1.png", "banner_url": "${server}/www/serverdata/images/banner_1.png", "pkg_name": "com.example.jellyjump.lite", "app_desc": "Bounce through jelly worlds"}
    ]
  }
}
