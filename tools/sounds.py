#!/usr/bin/env python3
"""Writes the placeholder sounds (silence) to src/main/resources: python3 tools/sounds.py"""
import os, struct

R = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
# one second of silence: format 0, 96 ticks a beat, tempo 500000, end of track at tick 192
MID = bytes.fromhex('4d546864000000060000000100604d54726b0000000c00ff510307a1208140ff2f00')
# 0.1 s of silence: PCM, mono, 8000 Hz, 16 bit
WAV = b'RIFF' + struct.pack('<I', 36 + 1600) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 16000, 2, 16) \
    + b'data' + struct.pack('<I', 1600) + bytes(1600)
BGM = ['bgm_12_st1_1', 'bgm_14_st2_1', 'bgm_16_st3_1', 'bgm_20_st5_1', 'bgm_04_zoneselect', 'bgm_33_clear1',
       'bgm_37_gameover', 'bgm_305_NewRecord', 'bgm_306_TimeAttackGoal', 'bgm_29_boss1', 'bgm_307_1up']
SE = ['se_109', 'se_110', 'se_111', 'se_112', 'se_113', 'se_115', 'se_116', 'se_117', 'se_118', 'se_135', 'se_138',
      'se_141', 'se_143', 'se_148', 'se_169', 'se_172']


def write(path, data):
    path = os.path.join(R, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'wb').write(data)


for n in BGM:
    write('mid/%s.mid' % n, MID)
write('standard/sound.mid', MID)
for n in SE:
    write('se/%s.wav' % n, WAV)
