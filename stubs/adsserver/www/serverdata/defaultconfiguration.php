{"is_service_enabled": "true", "total_in_day": "2", "time_rollout": ["9", "13", "20"]}
