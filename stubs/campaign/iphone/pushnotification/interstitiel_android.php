{"package": "com.example.runner", "image": "http://promo.example/banner.png"}
